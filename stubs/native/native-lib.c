/* Stand-in for the native audio engine's libnative-lib.so, which can't be had here.
   setCallBack keeps a global ref to the OnTuneListener that results go back to. DelayCalActivity's
   create keeps the calibration file, testDelay measures the round trip of that sound from the
   speaker to the microphone and answers through onDelayCalFinish(min, max): there is no speaker or
   microphone here, so the sound comes straight back and the round trip is zero. stopCal ends it. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jobject g_listener;      /* global ref to the OnTuneListener */
static char g_cal_file[4096];   /* the calibration sound, empty when none */

JNIEXPORT void JNICALL
Java_com_elvitro_unity_UnityPlayerActivity_setCallBack(JNIEnv *env, jobject thiz, jobject listener, jstring path) {
    if (g_listener != NULL) (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = listener != NULL ? (*env)->NewGlobalRef(env, listener) : NULL;
    const char *p = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    fprintf(stderr, "[native] setCallBack(listener=%p, path=%s)\n", (void *) g_listener, p ? p : "null");
    if (p != NULL) (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL
Java_com_elvitro_unity_DelayCalActivity_create(JNIEnv *env, jobject thiz, jstring file) {
    const char *f = (*env)->GetStringUTFChars(env, file, NULL);
    snprintf(g_cal_file, sizeof g_cal_file, "%s", f);
    (*env)->ReleaseStringUTFChars(env, file, f);
    fprintf(stderr, "[native] create(%s)\n", g_cal_file);
}

JNIEXPORT void JNICALL
Java_com_elvitro_unity_DelayCalActivity_testDelay(JNIEnv *env, jobject thiz) {
    if (g_listener == NULL || g_cal_file[0] == '\0') {
        fprintf(stderr, "[native] testDelay: no listener or no calibration file\n");
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, g_listener);
    jmethodID m = (*env)->GetMethodID(env, cls, "onDelayCalFinish", "(FF)V");
    (*env)->DeleteLocalRef(env, cls);
    if (m == NULL) return; /* NoSuchMethodError pending */
    (*env)->CallVoidMethod(env, g_listener, m, 0.0f, 0.0f);
}

JNIEXPORT void JNICALL
Java_com_elvitro_unity_DelayCalActivity_stopCal(JNIEnv *env, jobject thiz) {
    g_cal_file[0] = '\0';
    fprintf(stderr, "[native] stopCal\n");
}
