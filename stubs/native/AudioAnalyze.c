/* Stand-in for the native audio engine's libAudioAnalyze.so, which can't be had here. UnityPlayerActivity
   loads it beside libnative-lib.so; none of its functions is called by the app's code. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
