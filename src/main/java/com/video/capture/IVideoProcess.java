/*
 * Contract for a camera video pipeline: create it with a mode, then start, stop, resume or clear
 * processing. It also sets the record size, switches cameras, records to a path with pause, resume
 * and end, and registers frame callbacks.
 */
package com.video.capture;

public interface IVideoProcess {
    //视频处理
    long videoProcessGetCurrentTime();
    int videoProcessCreate(int mode);
    int videoProcessStart();
    void videoProcessStop();
    void videoProcessResume();
    void videoProcessClear();
    //设置录制尺寸
    void setRecordSize(int recordWidth, int recordHeight);
    //切换前后置
    void videoProcessChangeCamera();

   //开始录制
    void videoProcessStartCaptureWithPath(String path);
   //暂停录制
    void videoProcessPauseCapture();
   //恢复录制
    void videoProcessResumeCapture();
   //结束录制
    void videoProcessEndCapture();
    //设置帧回调
    void setFrameCallback(OnFrameAvailableCallback frameCallback);
}
