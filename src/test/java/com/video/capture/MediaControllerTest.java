/*
 * Drives MediaController through UnityPlayerActivity under Robolectric, with two fake cameras
 * registered before launch. The tests check camera preview, camera switching, recording and
 * teardown. They read the controller singleton's private fields by reflection and use the
 * Robolectric shadows to see what happened to the camera and recorder. Callback events collect in
 * a list in arrival order, so each test checks both their order and their count.
 */
package com.video.capture;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;

import com.elvitro.unity.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {
    /**
     * Filled by the frame callback set in launch(); assertions compare the whole list, so an extra
     * or missing event fails a test.
     */
    private final List<String> heard = new ArrayList<>();
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private int texture;

    @Before
    public void launch() {
        // Id 0 is registered as the back camera and id 1 as the front one. This has to happen
        // before the activity is built, and changeCameraSwitchesBetweenBackAndFront relies on
        // exactly this mapping.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // setup() takes the activity through create, start and resume, so the pause and resume
        // calls in the tests act on a resumed activity.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // The returned texture name is compared with the controller's output texture and with the
        // value from videoProcessStart.
        texture = activity.videoProcessCreate(0);
        activity.setFrameCallback(new OnFrameAvailableCallback() {
            public void onFrameAvailable() {
                heard.add("frame");
            }

            public void onRecordFinish(boolean success) {
                heard.add("finish " + success);
            }
        });
    }

    /**
     * T is inferred from the caller's assignment, so asking for a field with the wrong type fails
     * with a ClassCastException at that assignment.
     */
    private static <T> T field(String name) {
        return ReflectionHelpers.getField(MediaController.getInstance(), name);
    }

    private static boolean previewing() {
        return shadowOf((Camera) field("camera")).isPreviewing();
    }

    @Test
    public void previewDrawsIntoTheOutputTextureAndFollowsTheActivity() {
        assertNotEquals(0, texture);
        assertEquals(texture, MediaController.getInstance().getOutputTexture());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(previewing());
        assertEquals(texture, activity.videoProcessStart());
        assertTrue(previewing());
        // Simulates the native frame-available event for the controller's SurfaceTexture. Its
        // listener runs through the main looper, so the idle() that follows is needed before
        // "frame" appears in heard.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<SurfaceTexture>(field("surfaceTexture"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("frame"), heard);
        activity.videoProcessStop();
        assertFalse(previewing());
        activity.videoProcessResume();
        assertTrue(previewing());
        activity.videoProcessStart();
        // Pausing the activity must stop the preview and resuming it must restart it, with no
        // video call in between.
        controller.pause();
        assertFalse(previewing());
        controller.resume();
        assertTrue(previewing());
    }

    @Test
    public void changeCameraSwitchesBetweenBackAndFront() {
        activity.videoProcessStart();
        // The first camera is kept so the test can check that the switch released it rather than
        // leaving it open.
        Camera back = field("camera");
        activity.videoProcessChangeCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(previewing());
        activity.videoProcessChangeCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(previewing());
    }

    @Test
    public void recordsTheCameraAndMicrophoneToThePath() {
        activity.videoProcessStart();
        activity.setRecordSize(1280, 720);
        activity.videoProcessStartCaptureWithPath("/sdcard/take1.mp4");
        // The cast assumes the recorder's shadow is ShadowRecorder, which is the only shadow that
        // exposes the paused flag.
        ShadowRecorder recorder = Shadow.extract(field("recorder"));
        assertEquals("/sdcard/take1.mp4", recorder.getOutputPath());
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(field("camera"), recorder.getCamera());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        activity.videoProcessPauseCapture();
        assertTrue(recorder.paused);
        activity.videoProcessResumeCapture();
        assertFalse(recorder.paused);
        activity.videoProcessEndCapture();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        activity.videoProcessStartCaptureWithPath("/sdcard/take2.mp4");
        // failStop is static, so it is reset in finally to keep a failed assertion from leaking it
        // into other tests. There is no catch, so videoProcessEndCapture must absorb the failed
        // stop or this test fails.
        ShadowRecorder.failStop = true;
        try {
            activity.videoProcessEndCapture();
        } finally {
            ShadowRecorder.failStop = false;
        }
        // The good take reports true and the failed stop reports false, both through the callback.
        assertEquals(Arrays.asList("finish true", "finish false"), heard);
    }

    @Test
    public void clearReleasesEverythingAndTheActivityLeavesThePreviewAlone() {
        activity.videoProcessStart();
        Camera camera = field("camera");
        activity.videoProcessStartCaptureWithPath("/sdcard/take.mp4");
        ShadowRecorder recorder = Shadow.extract(field("recorder"));
        activity.videoProcessClear();
        // Clearing during a recording still finishes that take, then releases the recorder and the
        // camera and zeroes the output texture.
        assertEquals(Arrays.asList("finish true"), heard);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(field("camera"));
        assertEquals(0, MediaController.getInstance().getOutputTexture());
        // Once cleared, the activity lifecycle must not reopen the camera.
        controller.pause().resume();
        assertNull(field("camera"));
    }
}
