/*
 * Callback for each available frame and for when recording finishes, reporting success.
 */
package com.video.capture;

public interface OnFrameAvailableCallback {
    void onFrameAvailable();
    void onRecordFinish(boolean success);
}
