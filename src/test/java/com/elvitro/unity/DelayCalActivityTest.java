/*
 * Covers the delay-calibration screen that the Unity activity opens. The screen copies a bundled
 * sound to the cache and shows a hint chosen from the headset state and the music volume. It runs
 * a calibration through the native engine and removes its listeners when destroyed. Volume changes
 * are made through AudioManager and then announced on the volume_music setting; headset changes
 * arrive as broadcasts. Both are delivered by idling the main looper.
 */
package com.elvitro.unity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.widgets.CustomStatusView;
import com.jalnovel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.elvitro.TestSupport.lastUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DelayCalActivityTest {
    private UnityPlayerActivity unity;
    private AudioManager audio;
    private ActivityController<DelayCalActivity> controller;
    private DelayCalActivity screen;

    @Before
    public void startMainScreen() {
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        audio = (AudioManager) unity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The music volume is set before opening because the first hint depends on it. The fade
     * transition the Unity activity requests is checked on every open.
     */
    private void open(int volume) {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        unity.OpenDelayCal();
        assertEquals(R.anim.alpha_in, shadowOf(unity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.alpha_out, shadowOf(unity).getPendingTransitionExitAnimationResourceId());
        controller = Robolectric.buildActivity(DelayCalActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
        screen = controller.get();
    }

    private String hint() {
        return ((TextView) screen.findViewById(R.id.delay_text)).getText().toString();
    }

    private void shows(int hint, int button) {
        assertEquals(screen.getString(hint), hint());
        assertEquals(button, screen.findViewById(R.id.btn_delay_cal).getVisibility());
    }

    @Test
    public void opensWithTheSoundCopiedOnceAndAHintForTheVolume() throws Exception {
        open(15);
        // The cached copy must have exactly the asset's length.
        File copy = new File(UnityUtil.getCacheDirectory(screen), "audio3.mp3");
        long size = screen.getAssets().openFd("audio3.mp3").getLength();
        assertEquals(size, copy.length());
        assertTrue(((AnimationDrawable) ((ImageView) screen.findViewById(R.id.bottom_animation)).getDrawable()).isRunning());
        // At volume 15 the screen shows the normal hint with the calibrate button visible.
        shows(R.string.delay_text_normal, View.VISIBLE);

        // Overwriting the copy and then reopening shows that an existing file is kept, not copied
        // again.
        Files.write(copy.toPath(), "kept".getBytes());
        controller.pause().stop().destroy();
        open(4);
        assertEquals("kept", new String(Files.readAllBytes(copy.toPath())));
        // At volume 4 the hint asks for more volume and the button is invisible.
        shows(R.string.delay_text_volume, View.INVISIBLE);
    }

    @Test
    public void calibratesThroughTheNativeEngineAndCloses() {
        open(15);
        CustomStatusView status = screen.findViewById(R.id.img_right);
        assertEquals(View.INVISIBLE, status.getVisibility());
        // Clicking calibrate shows the status view, hides the button and makes one engine call.
        // The engine's answer reaches Unity as a pair of zero delays.
        screen.findViewById(R.id.btn_delay_cal).performClick();
        assertEquals(View.VISIBLE, status.getVisibility());
        shows(R.string.delay_text_ing, View.INVISIBLE);
        assertEquals("AndroidCallbackHelper.audioDelayCallFromJava(0.000000-0.000000)", lastUnity());
        // A volume change after calibration keeps the calibrated text rather than working out a
        // new hint.
        volumeChanges(15);
        assertEquals("声音已校准", hint());
        // The screen closes 2000 ms after calibration: at 1999 ms it is still open, and one more
        // millisecond finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(screen.isFinishing());
    }

    private void volumeChanges(int volume) {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // The screen follows the volume through a settings observer, so the change is announced on
        // the volume_music URI and then delivered by idling.
        screen.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void headset(int state) {
        // State 1 means plugged in and 0 means unplugged.
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hintsFollowTheHeadsetAndTheVolume() {
        open(15);
        headset(1);
        // A plugged headset gives the headset hint and hides the button; unplugging works the hint
        // out again from the volume.
        shows(R.string.delay_text_headset, View.INVISIBLE);
        headset(0);
        shows(R.string.delay_text_normal, View.VISIBLE);
        volumeChanges(4);
        shows(R.string.delay_text_volume, View.INVISIBLE);
        // After a plug and unplug at volume 4, the hint goes back to the low-volume one, not to
        // the normal one.
        headset(1);
        headset(0);
        assertEquals(screen.getString(R.string.delay_text_volume), hint());
        // Volume 5 brings back the normal hint, so with volume 4 giving the low-volume hint, 5 is
        // the smallest volume treated as normal.
        volumeChanges(5);
        shows(R.string.delay_text_normal, View.VISIBLE);
    }

    @Test
    public void leavesOnlyThroughTheFinishButtonAndStopsCleanly() {
        open(15);
        // Back is ignored; the finish button is what closes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.delay_finish).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, no headset receiver and no settings observer belonging to this screen may
        // stay registered.
        assertTrue(shadowOf(screen.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).stream()
                .noneMatch(receiver -> receiver.getClass().getEnclosingClass() == DelayCalActivity.class));
        assertTrue(shadowOf(screen.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).stream()
                .noneMatch(observer -> observer instanceof DelayCalActivity.SettingsContentObserver));
        String before = lastUnity();
        // No new Unity message may appear, so the last one read before and after must match.
        screen.testDelay(); // the engine was stopped: no calibration file, no answer
        assertEquals(before, lastUnity());
    }

    @Test
    public void statusViewDrawsLoadingAndSuccessDifferently() {
        open(15);
        CustomStatusView status = screen.findViewById(R.id.img_right);
        status.loadLoading();
        Bitmap loading = draw(status);
        status.loadSuccess();
        Bitmap success = draw(status);
        // Loading and success must draw different pixels, and loading must not be a blank bitmap.
        assertFalse(loading.sameAs(success));
        assertFalse(loading.sameAs(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    private static Bitmap draw(View view) {
        // A fixed 200 by 200 layout gives both states the same size, so sameAs compares only what
        // was drawn.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 200, 200);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
