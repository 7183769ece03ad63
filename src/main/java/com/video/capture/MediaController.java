/*
 * Keeps one shared camera session. create must run first, on a thread with a current GL context,
 * because it makes the external texture and SurfaceTexture that openCamera attaches the preview
 * to. The preview calls, camera switching and recording all act on the camera field. Recording
 * borrows the camera by unlocking it for MediaRecorder, and releaseRecorder locks it again. Frame
 * and recording-finished events go out through the single OnFrameAvailableCallback. clear releases
 * the recorder, camera, SurfaceTexture and texture, and drops the callback.
 */
package com.video.capture;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The camera behind UnityPlayerActivity's IVideoProcess: the preview draws into a SurfaceTexture
 * on an external GL texture that Unity reads (getOutputTexture), and MediaRecorder records the
 * same camera with the microphone to a file. Called on Unity's GL thread.
 */
public class MediaController implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "MediaController";
    /**
     * Created lazily by getInstance; the method is synchronized so two first calls still make one
     * object.
     */
    private static MediaController instance;

    private Camera camera;
    /**
     * The mode last opened: 1 front, anything else back. changeCamera flips it.
     */
    private int mode;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private MediaRecorder recorder;
    private String recordPath;
    private int recordWidth = 1280;
    /**
     * 1280x720 unless setRecordSize is called; a new size applies only to recordings started
     * afterwards.
     */
    private int recordHeight = 720;
    private OnFrameAvailableCallback frameCallback;

    public static synchronized MediaController getInstance() {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    /**
     * mode 0 opens the back camera, 1 the front one.
     */
    public void create(Activity activity, int mode) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Linear filtering without mipmaps, as external OES textures allow only nearest or linear
        // minification.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        openCamera(activity, mode);
    }

    public int getOutputTexture() {
        return textureId;
    }

    private void openCamera(Activity activity, int mode) {
        this.mode = mode;
        int facing = mode == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // If no camera faces the wanted way, cameraId stays 0 and the first camera is opened
        // instead.
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        // Reloads info for the chosen id, because after a loop with no match info holds the last
        // camera examined.
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);
        // The sensor's orientation against the screen's, mirrored for the front camera.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with the display at rotation 1 (90 degrees) gives
            // (270+90)%360 = 0, then (360-0)%360 = 0. A back sensor at 90 with the display at 0
            // gives (90-0+360)%360 = 90.
            camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
        } else {
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        }
        try {
            // Only attaches the texture; the preview itself starts in startPreview, resumePreview
            // or changeCamera.
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            // A failure is only logged, and the camera stays open with no preview target.
            Log.e(TAG, "setPreviewTexture", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Starts the preview again, opening the camera of the given mode first when none is open.
     */
    public void resumePreview(Activity activity, int mode) {
        // Without create there is no texture to preview into, so nothing happens.
        if (surfaceTexture == null) return;
        if (camera == null) {
            openCamera(activity, mode);
        }
        camera.startPreview();
    }

    public void changeCamera(Activity activity) {
        releaseCamera();
        // The mode is flipped before openCamera stores it, so repeated calls alternate between 0
        // and 1.
        openCamera(activity, mode == 1 ? 0 : 1);
        camera.startPreview();
    }

    public void setFrameCallback(OnFrameAvailableCallback callback) {
        frameCallback = callback;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Only forwards the event. This class never calls updateTexImage, so taking the frame into
        // the texture is left to the callback's owner.
        if (frameCallback != null) {
            frameCallback.onFrameAvailable();
        }
    }

    public void setRecordSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    public void startRecord(String path) {
        recordPath = path;
        // MediaRecorder.setCamera needs an unlocked camera; releaseRecorder locks it again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // Sources, then output format, then size and encoders, then the file: MediaRecorder
        // requires this order and throws IllegalStateException when it is broken.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoSize(recordWidth, recordHeight);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord " + path, e);
            releaseRecorder();
        }
    }

    public void pauseRecord() {
        recorder.pause();
    }

    public void resumeRecord() {
        recorder.resume();
    }

    /**
     * A recorder that stopped before it had any data throws; its file is unusable and removed.
     */
    public void stopRecord() {
        // With no recording under way there is nothing to stop, which lets clear call this every
        // time.
        if (recorder == null) return;
        boolean success = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecord", e);
            new File(recordPath).delete();
            success = false;
        }
        // Released whether stop succeeded or not, and the camera is locked back for preview use.
        releaseRecorder();
        if (frameCallback != null) {
            // success is false exactly when the file was deleted above.
            frameCallback.onRecordFinish(success);
        }
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        camera.lock();
    }

    public void clear() {
        // The recorder goes first because releaseRecorder locks the camera, which must still be
        // open.
        stopRecord();
        releaseCamera();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            // Deleted after the SurfaceTexture is released; this needs the GL context that create
            // ran on.
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        frameCallback = null;
    }
}
