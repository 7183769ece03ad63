package com.video.capture;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Robolectric's recorder, which also keeps pause and resume, and whose stop can be made to fail as a real one does without data. */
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
