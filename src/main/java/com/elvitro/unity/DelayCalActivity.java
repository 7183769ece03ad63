/*
 * Runs a full-screen delay calibration whose audio work is done through three native methods.
 * onCreate first copies the calibration mp3 from assets to the cache directory and waits for the
 * copy, then hands its path to create. It also sets the hint and the start button from the
 * music-stream volume. A broadcast receiver and a settings observer keep that hint in step with
 * headset plugging and volume changes, and they share the mode field. A click starts testDelay,
 * and the delay-cal action shows success and then closes the screen. onDestroy removes both
 * listeners before calling stopCal.
 */
package com.elvitro.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.Util.LogG;
import com.elvitro.base.BaseActivity;
import com.elvitro.widgets.CustomStatusView;
import com.jalnovel.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DelayCalActivity extends BaseActivity implements View.OnClickListener{

    public final static String MESSAGE_RECEIVER_ACTION_UPDATE = "com.elvitro.unity.MessageBroadcastReceiver";
    public final static String MESSAGE_BROADCASTRECEIVER_ACTION_COUNT = "com.elvitro.unity.MessageBroadcastReceiver.count";
    /**
     * Of the three actions, this is the only one the activity's receiver registers for.
     */
    public final static String MESSAGE_BROADCASTRECEIVER_ACTION_DELAY_CAL = "message_broadcastreceiver_action_delay_cal";

    private CustomStatusView statusView;  //加载成功还是失败的视图显示
    private TextView mTextView;
    private TextView mButton;
    /**
     * The value 2 means the volume is too low and 0 means normal; no other value is assigned here.
     * The headset branch reads it to restore the right hint on unplug.
     */
    int mode;
    /**
     * Set in onCreate before the observer is registered, because onChange compares against it.
     */
    private int mMaxVolume;
    private SettingsContentObserver mObserver;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(MESSAGE_BROADCASTRECEIVER_ACTION_DELAY_CAL.equals(action)) {
                //finish
                mTextView.setText("声音已校准");
                statusView.loadSuccess();
                // Posting through the text view delays finish by 2000 ms, so the success state
                // stays on screen for two seconds first.
                mTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);

            }else if(Intent.ACTION_HEADSET_PLUG.equals(action) &&intent.hasExtra("state"))
            {
                // A state of 1 means plugged and 0 means unplugged; any other value changes
                // nothing. The default is never used, because of the hasExtra check.
                int state = intent.getIntExtra("state", 0);
                if(state == 1){
                    mTextView.setText(R.string.delay_text_headset);
                    mButton.setVisibility(View.INVISIBLE);
                }else if (state == 0){
                    // While the headset was in, the observer kept updating only mode, so the hint
                    // chosen here reflects the current volume.
                    if(mode == 2)
                    {
                        mTextView.setText(R.string.delay_text_volume);
                        mButton.setVisibility(View.INVISIBLE);

                    }else {
                        mTextView.setText(R.string.delay_text_normal);
                        mButton.setVisibility(View.VISIBLE);
                    }
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setHideVirtualKey(getWindow());

        setContentView(R.layout.activity_delay_cal);
        String fileName = "audio3.mp3";
        // The copy is complete before its path reaches create below.
        saveMp3Music(fileName);  //保存延时校准音频
        // The mode starts at normal and switches to low volume only through the check below.
        mode = 0;
        statusView = findViewById(R.id.img_right);
        ImageView imageView = findViewById(R.id.bottom_animation);
        mButton = findViewById(R.id.btn_delay_cal);
        mButton.setOnClickListener(this);
        findViewById(R.id.delay_finish).setOnClickListener(this);
        mTextView = findViewById(R.id.delay_text);
        AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
        drawable.setOneShot(false);
        drawable.start();
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogG.dv("volume" + currVolume +mMaxVolume);
        // The comparison is done in double. For example, with a maximum of 15 the threshold is
        // 4.5: a volume of 4 sets mode 2 and hides the button, while 5 keeps the normal hint.
        if(currVolume < 0.3 * mMaxVolume)
        {
            mTextView.setText(R.string.delay_text_volume);
            mButton.setVisibility(View.INVISIBLE);
            mode = 2;

        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MESSAGE_BROADCASTRECEIVER_ACTION_DELAY_CAL);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

        // Paired with unregisterReceiver in onDestroy; both listeners live exactly as long as the
        // activity.
        registerReceiver(mReceiver, intentFilter);
        registerVolumeChangeReceiver();

        // The same cache path that saveMp3Music wrote to, so native create receives the copied
        // file.
        File file = new File(UnityUtil.getCacheDirectory(this), fileName);
        create(file.getAbsolutePath());

    }

    /**
     * Back does nothing; only the finish button or the success broadcast closes this screen.
     */
    @Override
    public void onBackPressed() {
        //禁用返回键

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        unregisterVolumeChangeReceiver();
        // Native calibration is stopped only after the listeners are gone, so no callback updates
        // the views meanwhile.
        stopCal();
        super.onDestroy();
    }

    //监听音量变化
    public class SettingsContentObserver extends ContentObserver {

        Context context;
        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // While a headset is in, or once calibration has started, only the mode follows the
            // volume: the hint and button stay as they are.
            if (audio.isWiredHeadsetOn() || statusView.getVisibility() == View.VISIBLE) {
                mode = currentVolume < 0.3 * mMaxVolume ? 2 : 0;
                return;
            }
            if(currentVolume < 0.3 * mMaxVolume)
            {
                mTextView.setText(R.string.delay_text_volume);
                mButton.setVisibility(View.INVISIBLE);
                mode = 2;

            }else {
                mTextView.setText(R.string.delay_text_normal);
                mButton.setVisibility(View.VISIBLE);
                mode = 0;
            }

            LogG.dv("currVolume:" + currentVolume);
        }
    }

    /**
     * Watches all of Settings.System and its descendants. The Handler is created on the calling
     * thread, which here is the main thread, so onChange may touch the views. It must run after
     * the views and mMaxVolume are set.
     */
    private void registerVolumeChangeReceiver() {
        mObserver = new SettingsContentObserver(this, new Handler());
        this.getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mObserver);

    }

    /**
     * Uses the same application-context resolver as the registration, so the same observer is
     * removed.
     */
    private void unregisterVolumeChangeReceiver() {
        this.getApplicationContext().getContentResolver().unregisterContentObserver(mObserver);
    }


    /**
     * Copies the asset once and waits for the copy; an existing file of the same name is reused as
     * is. The copy is written under another name and renamed only once complete.
     */
    private void saveMp3Music(final String fileName) {
        final File file = new File(UnityUtil.getCacheDirectory(this),fileName);
        final File part = new File(file.getPath() + ".part");
        // Only the final name is checked, so a leftover .part file from an earlier failed copy is
        // simply overwritten.
        if (file.exists()) {
            return;
        }
        // The copy runs on a worker thread, but join below makes the call blocking, so onCreate
        // waits for it on the main thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                //从asset 复制到本地存储
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = getAssets().open(fileName);
                    outputStream = new FileOutputStream(part);
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    // Closed before the rename so the whole file is written when it appears under
                    // its final name; the second close in finally has no effect.
                    outputStream.close();
                    part.renameTo(file);
                    LogG.dv("添加完成");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        if (outputStream != null)
                            outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_delay_cal:
                // Making statusView visible is what tells the observer to stop changing the hint
                // and the button.
                statusView.setVisibility(View.VISIBLE);
                statusView.loadLoading();
                mTextView.setText(R.string.delay_text_ing);
                mButton.setVisibility(View.INVISIBLE);
                // Nothing here waits for a result; the success view appears only when the
                // delay-cal action reaches mReceiver.
                testDelay();

                break;
            case R.id.delay_finish:
                finish();
                break;
        }

    }

    /**
     * On KitKat and newer, the immersive sticky flag keeps the status and navigation bars hidden
     * again after a swipe reveals them. Older versions use the low-profile flag instead.
     */
    public void setHideVirtualKey(Window window) {
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE     //布局位于状态栏下方
                    | View.SYSTEM_UI_FLAG_FULLSCREEN     //全屏
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION            //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(flag);
    }
    //jni
    public native void create(String fileName);
    //开始校准
    public native void testDelay();
    //停止校准
    public native void stopCal();

}
