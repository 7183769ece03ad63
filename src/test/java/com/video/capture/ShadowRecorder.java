package com.video.capture;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Robolectric's recorder that also keeps pause, and whose stop can fail as a real one does. */
@Implements(MediaRecorder.class)
public class ShadowRecorder extends ShadowMediaRecorder {
    static boolean failStop;
    boolean paused;

    @Implementation
    protected void pause() {
        paused = true;
    }

    @Implementation
    protected void resume() {
        paused = false;
    }

    @Implementation
    @Override
    protected void stop() {
        if (failStop) throw new RuntimeException("stop failed");
        super.stop();
    }
}
