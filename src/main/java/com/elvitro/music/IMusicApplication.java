/*
 * Application subclass that the platform creates once per process. attachBaseContext installs
 * MultiDex first. onCreate then publishes the static instance, sets an empty StrictMode VM policy
 * on N and later, builds the Picasso singleton, and initializes Fresco and SharePreferenceManager.
 * Static helpers such as getInstance and getDeviceInfo, and the null-context path of
 * PreferencesHelper, all read instance, which stays null until onCreate assigns it. The class also
 * holds app-wide integer codes, string keys, directory paths and shared mutable maps.
 */
package com.elvitro.music;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.elvitro.music.util.SharePreferenceManager;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IMusicApplication extends Application {
    private static final String TAG = "IMusicApplication";
    /**
     * volatile, so other threads see the reference once onCreate assigns it; before that it is
     * null.
     */
    private static volatile IMusicApplication instance = null;

    // 单例模式中获取唯一的IMusicApplication实例
    public static IMusicApplication getInstance() {
        return instance;
    }

    public static Context context;
    private static String deviceId;
    public static final int IMAGE_MESSAGE = 1;
    public static final int TAKE_PHOTO_MESSAGE = 2;
    public static final int TAKE_LOCATION = 3;
    public static final int FILE_MESSAGE = 4;
    public static final int TAKE_VIDEO = 5;
    public static final int TAKE_VOICE = 6;
    public static final int BUSINESS_CARD = 7;
    public static final int ON_GROUP_EVENT = 3004;
    private static final String JCHAT_CONFIGS = "JChat_configs";
    // 消息是否@我
    public static Map<Long, Boolean> isAtMe = new HashMap<Long, Boolean>();
    // 消息是否@ALL
    public static Map<Long, Boolean> isAtall = new HashMap<Long, Boolean>();
    public static long registerOrLogin = 1;

    /**
     * Several numbers repeat across groups, for example 4 is both REQUEST_CODE_TAKE_PHOTO and
     * FILE_MESSAGE, and 2 is both RESULT_BUTTON and TAKE_PHOTO_MESSAGE, so a code only has meaning
     * within its own group.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 4;
    public static final int RESULT_BUTTON = 2;


    public static final int REQUEST_CODE_SELECT_PICTURE = 6;
    public static final int RESULT_CODE_SELECT_PICTURE = 8;

    public static final int REQUEST_CODE_SELECT_ALBUM = 10;
    public static final int RESULT_CODE_SELECT_ALBUM = 11;

    public static final int REQUEST_CODE_BROWSER_PICTURE = 12;
    public static final int RESULT_CODE_BROWSER_PICTURE = 13;

    public static final int REQUEST_CODE_CHAT_DETAIL = 14;
    public static final int RESULT_CODE_CHAT_DETAIL = 15;

    public static final int REQUEST_CODE_FRIEND_INFO = 16;
    public static final int RESULT_CODE_FRIEND_INFO = 17;

    public static final int REQUEST_CODE_AT_MEMBER = 30;
    public static final int REQUEST_CODE_ALL_MEMBER = 21;
    public static final int RESULT_CODE_ME_INFO = 20;
    public static final int RESULT_CODE_AT_MEMBER = 31;
    public static final int RESULT_CODE_ALL_MEMBER = 22;
    public static final int RESULT_CODE_SELECT_FRIEND = 23;
    public static final int RESULT_CODE_AT_ALL = 32;
    public static final int RESULT_CODE_EDIT_NOTENAME = 29;

    public static final int REQUEST_CODE_SEND_LOCATION = 24;
    public static final int RESULT_CODE_SEND_LOCATION = 25;
    public static final int REQUEST_CODE_SEND_FILE = 26;
    public static final int RESULT_CODE_SEND_FILE = 27;
    public static final int REQUEST_CODE_CROP_PICTURE = 18;


    public static int maxImgCount;
    public static final String DRAFT = "draft";
    public static final String TARGET_ID = "targetId";
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";
    public static final String MEMBERS_COUNT = "membersCount";
    public static final String NAME = "name";
    public static final String ATALL = "atall";
    public static final String ATUSER = "atuser";
    public static final String NOTENAME = "notename";
    public static final String DELETE_MODE = "deleteMode";
    public static final String TARGET_APP_KEY = "targetAppKey";
    public static final String CONV_TITLE = "conv_title";
    public static final String MsgIDs = "msgIDs";
    public static final String POSITION = "position";

    public static String PICTURE_DIR = "sdcard/JChatDemo/pictures/";
    public static String FILE_DIR = "sdcard/JChatDemo/recvFiles/";
    public static String VIDEO_DIR = "sdcarVIDEOd/JChatDemo/sendFiles/";
    public static List<String> forAddFriend = new ArrayList<String>();

    public static final String SEARCH_AT_APPKEY = "search_at_appkey";
    public static final String SEARCH_AT_MEMBER_USERNAME = "search_at_member_username";
    public static final String SEARCH_AT_MEMBER_NAME = "search_at_member_name";
    public static final int SEARCH_AT_MEMBER_CODE = 33;

    public static final int START_YEAR = 1900, END_YEAR = 2050;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps so that getDeviceInfo, called at the end, can
        // reach the instance.
        instance = this;

        // The builder has no checks enabled, so this replaces any earlier policy and leaves no VM
        // checks active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // Picasso throws if a singleton already exists when one is set, so this must run before
        // any code obtains the default instance.
        initPicasso();
        isMainProcess();

        Log.i("IMDebugApplication", "init");
        // Fresco must be initialized before any of its views are inflated, which is why this runs
        // in Application.onCreate.
        Fresco.initialize(getApplicationContext());
        SharePreferenceManager.init(getApplicationContext(), JCHAT_CONFIGS);
        getDeviceInfo();
    }

    /**
     * Finds the running process whose pid matches this one and compares its name with the package
     * name. If no entry matches, the name stays empty and the result is false. A process started
     * under a different process name, such as one with a ":" suffix, also returns false.
     */
    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return getApplicationInfo().packageName.equals(processName);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate runs and before any class in a
        // secondary dex file is loaded.
        MultiDex.install(this);
    }

    /**
     * Static, but it reads through instance, so it works only after onCreate. A SIM that reports a
     * null or empty country falls back to the default locale. The two sources differ in case: the
     * SIM code is lowercase ISO and Locale.getCountry is uppercase.
     */
    public static String getDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }

        return countryCode;
    }

    private void initPicasso() {
        // maxMemory is in bytes; a 256 MB heap limit gives a 33,554,432-byte LRU cache. RGB_565
        // stores 2 bytes per pixel and no alpha.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8); // 取1/8最大内存作为最大缓存
        Picasso picasso = new Picasso.Builder(this)
                .memoryCache(new LruCache(maxMemory))
                .indicatorsEnabled(false)
                .defaultBitmapConfig(Bitmap.Config.RGB_565)
                .build();
        Picasso.setSingletonInstance(picasso); // 设置picasso的单例对象
    }

    /**
     * String concatenation runs left to right, so each of the 13 Build fields adds one digit, its
     * length mod 10, instead of being summed; the result is a 15-character string. For example, a
     * MODEL of length 12 adds the digit 2. Devices whose fields have the same lengths get the same
     * value.
     */
    public static String getDevicesId() {
        return "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
    }
}
