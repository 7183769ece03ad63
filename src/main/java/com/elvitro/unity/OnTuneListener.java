/*
 * Lists the callbacks for results of audio analysis: real-time tuning, rhythm, chord, volume
 * calibration and delay calibration each report through one method. Errors and keep states arrive
 * as int flags, not booleans.
 */
package com.elvitro.unity;

public interface OnTuneListener {
    /*
     * 校音实时返回数值
     * */
    void onTuneFinish(final float note, final float score);
    /*
     * 节奏分析返回
     * */
    void onRecognizeFinish(final int hasErr, final int errPosition, final int type, final int isKeep);
    /*
     * 和弦分析返回
     * */
    void onChordFinish(final int[] index, final float[] score, final int type, final int hasErr, final int isKeep);
    /*
     * 音量校准返回
     * */
    void onVolumeCalFinish(final float dbValue);
    /*
     * 延时校准返回
     * */
    void onDelayCalFinish(final float minDelay, final float maxDelay);
}
