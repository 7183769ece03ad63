/*
 * Exercises the Unity host activity as launched from the app's launcher intent. It covers
 * broadcasts, settings observers, native-engine callbacks, Firebase, Google sign-in, permissions,
 * sharing, file saves and system intents. Most checks read the messages sent to Unity through
 * unity() and lastUnity(), or captured log lines through logs(tag), so they depend on the exact
 * text and order of those messages. Robolectric shadows supply the package manager, telephony,
 * connectivity, Bluetooth, display and system properties, and each test sets them up before
 * calling the method it checks.
 */
package com.elvitro.unity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.elvitro.Util.PreferencesHelper;
import com.elvitro.music.WebViewActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnovel.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.Headers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.elvitro.TestSupport.lastUnity;
import static com.elvitro.TestSupport.logs;
import static com.elvitro.TestSupport.unity;
import static com.elvitro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private ShadowActivity shadow;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() {
        // Building from the real launcher intent also checks that the manifest's launcher entry is
        // this activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    private void idle() {
        // Delivers broadcasts and observer callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTheUnityPlayerAndHandsTheNativeEngineItsListener() {
        // After setup the activity is resumed and its Unity player is the first child of the
        // content view. The first-launch flag has been stored as false, and record permission
        // reads as granted.
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertEquals(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertFalse(PreferencesHelper.getInstance().getBoolean("first_time_launched", true));
        assertTrue(activity.getRecordPermisson());
        // the listener that setCallBack gave the engine answers a calibration
        DelayCalActivity delayCal = Robolectric.buildActivity(DelayCalActivity.class).setup().get();
        delayCal.testDelay();
        assertEquals("AndroidCallbackHelper.audioDelayCallFromJava(0.000000-0.000000)", lastUnity());
    }

    @Test
    public void unreadCountsAddUpUntilAnUpdateResetsThem() {
        // An update reports its data value and resets the running total; a count adds to the total
        // and reports the total. Trace: update 0 gives 0, update 3 gives 3, count 2 gives 2, count
        // 5 gives 7, update 0 gives 0, count 1 gives 1.
        activity.sendBroadcast(new Intent(UnityPlayerActivity.MESSAGE_RECEIVER_ACTION_UPDATE).putExtra("data", 0));
        activity.sendBroadcast(new Intent(UnityPlayerActivity.MESSAGE_RECEIVER_ACTION_UPDATE).putExtra("data", 3));
        activity.sendBroadcast(new Intent(UnityPlayerActivity.MESSAGE_BROADCASTRECEIVER_ACTION_COUNT).putExtra("count", 2));
        activity.sendBroadcast(new Intent(UnityPlayerActivity.MESSAGE_BROADCASTRECEIVER_ACTION_COUNT).putExtra("count", 5));
        activity.sendBroadcast(new Intent(UnityPlayerActivity.MESSAGE_RECEIVER_ACTION_UPDATE).putExtra("data", 0));
        activity.sendBroadcast(new Intent(UnityPlayerActivity.MESSAGE_BROADCASTRECEIVER_ACTION_COUNT).putExtra("count", 1));
        idle();
        String m = "NativeBridgeHelper.onGetMessageCount(";
        assertEquals(Arrays.asList(m + "0)", m + "3)", m + "2)", m + "7)", m + "0)", m + "1)"), unity());
    }

    @Test
    public void headsetVolumeAndBrightness() {
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // A plug with state 1 is reported. A plug intent with no state extra sends nothing.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        idle();
        assertEquals(Arrays.asList("AndroidCallbackHelper.headsetStatusCallFromJava(1)"), unity());

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The settings change reports the new volume, 5. updateVolume(true) raises it by one and
        // returns 6; updateVolume(false) lowers it back to 5.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        idle();
        assertEquals("AndroidCallbackHelper.volumeChangeFromJava(5)", lastUnity());
        assertEquals(6, activity.updateVolume(true));
        assertEquals(5, activity.updateVolume(false));

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = 0.5f;
        // updateBrightness(1) adds 0.1 and updateBrightness(0) takes 0.1 away, so 0.5 goes to 0.6
        // and back to 0.5. Results are clamped: 0.95 raised becomes 1, and 0.05 lowered with -1
        // becomes 0.
        activity.updateBrightness(1);
        assertEquals(0.6f, params.screenBrightness, 1e-4);
        activity.updateBrightness(0);
        assertEquals(0.5f, params.screenBrightness, 1e-4);
        params.screenBrightness = 0.95f;
        activity.updateBrightness(1);
        assertEquals(1f, params.screenBrightness, 0);
        params.screenBrightness = 0.05f;
        activity.updateBrightness(-1);
        assertEquals(0f, params.screenBrightness, 0);
    }

    @Test
    public void appAndDeviceFacts() throws Exception {
        assertEquals("1.3.9", activity.getVersion());
        assertEquals(75, activity.getVersionCode());
        assertEquals("JalnoVel", activity.getChannel());
        // With the package given one fixed signature, getSign must render it as exactly the
        // colon-separated uppercase hex string expected here.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.signatures = new Signature[]{new Signature("01020304")};
        assertEquals("12:DA:DA:1F:FF:4D:47:87:AD:E3:33:31:47:20:2C:3B:44:3E:37:6F", activity.getSign());
        assertEquals(android.os.Build.MODEL, activity.getDeviceInfo());
        // The country code comes from the SIM country set on the telephony shadow.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        assertEquals("fr", UnityPlayerActivity.getCountryCode());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active mobile network counts as mobile; Wi-Fi does not.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(activity.isMobileNetWork());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(activity.isMobileNetWork());

        // A 1080 by 2160 display counts as notched and a 1920 by 1080 one does not.
        assertEquals(true, notch(1080, 2160));
        assertEquals(false, notch(1920, 1080));

        // hasNavigationBar follows qemu.hw.mainkeys: 1 gives no navigation bar and 0 gives one.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(activity.hasNavigationBar());
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(activity.hasNavigationBar());

        // The header JSON must hold exactly the same name and value pairs as a request built by
        // UnityUtil.createOkHttpRequest, including platform and version.
        JSONObject json = new JSONObject(activity.getRequestHeaderDictStr());
        Headers headers = UnityUtil.createOkHttpRequest().url("http://localhost/").build().headers();
        assertEquals(headers.size(), json.length());
        for (String name : headers.names()) assertEquals(headers.get(name), json.getString(name));
        assertEquals("Android", headers.get("platform"));
        assertEquals("1.3.9", headers.get("version"));

        assertTrue(activity.isAppInstalled(app.getPackageName()));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.Other.App";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The lookup ignores case: a package installed as com.Other.App is found by its lower-case
        // name.
        assertTrue(activity.isAppInstalled("com.other.app"));
        assertFalse(activity.isAppInstalled("com.example.missing"));
    }

    private boolean notch(int width, int height) throws Exception {
        // hasNotchInScreen keeps its answer in a static flag. The flag is cleared through
        // reflection before each display size is tried; otherwise the first answer would be
        // reused.
        Field checked = UnityPlayerActivity.class.getDeclaredField("mHasCheckAllScreen");
        checked.setAccessible(true);
        checked.set(null, false);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealWidth(width);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealHeight(height);
        return activity.hasNotchInScreen();
    }

    @Test
    public void bluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, checkBlueTooth asks the user to enable it. With it on, nothing is
        // started.
        activity.checkBlueTooth();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadow.getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity.checkBlueTooth();
        assertNull(shadow.getNextStartedActivity());
        UnityPlayerActivity.tellUnityBlueToothEnabled(true);
        assertEquals("BluePanel.onBlueToothEnabled(true)", lastUnity());
    }

    @Test
    public void googleSignIn() throws Exception {
        // After init with 1234, the request carries the server client id from resources. After
        // init with web-client, that value is passed through.
        activity.GG_SignInit("1234");
        activity.GG_SignIn();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        assertEquals(activity.getString(R.string.server_client_id), request.intent.getStringExtra("serverClientId"));
        activity.GG_SignInit("web-client");
        activity.GG_SignIn();
        request = shadow.getNextStartedActivityForResult();
        assertEquals("web-client", request.intent.getStringExtra("serverClientId"));

        // A successful result is sent to Unity as JSON holding the id and email from the result
        // intent. A cancelled one is sent as an error object with code 12501.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("id", "42").putExtra("email", "a@b.c"));
        String sent = lastUnity();
        assertTrue(sent, sent.startsWith("AndroidCallbackHelper.onGG_Callback({"));
        JSONObject account = new JSONObject(sent.substring(sent.indexOf('{'), sent.lastIndexOf(')')));
        assertEquals("42", account.getString("id"));
        assertEquals("a@b.c", account.getString("email"));
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("AndroidCallbackHelper.onGG_Callback({\"error\": 12501})", lastUnity());
        activity.GG_SignOut();
    }

    @Test
    public void analyticsAndCrashLog() {
        // The event parameter becomes a one-key Bundle. The user id goes to both analytics and
        // crash logging, the attribute only to analytics, and the error only to crash logging.
        activity.LogEvent("play", "song", "7");
        activity.LogSetUserId("u1");
        activity.LogSetUserAttr("level", "3");
        activity.LogError("boom");
        assertEquals(Arrays.asList("logEvent play Bundle[{song=7}]", "setUserId u1", "setUserProperty level=3"),
                logs("FirebaseAnalytics"));
        assertEquals(Arrays.asList("setUserIdentifier u1", "log boom"), logs("Crashlytics"));
    }

    @Test
    public void pushTokens() {
        // The current push token is sent to Unity as soon as it is fetched.
        activity.GG_GetPushToken();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals("NativeBridgeHelper.onPushCallback(" + token + ")", lastUnity());

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new token from the messaging service goes through a different Unity receiver. An empty
        // new token is not forwarded, so only two messages appear.
        service.onNewToken("t1");
        service.onNewToken("");
        assertEquals(Arrays.asList("NativeBridgeHelper.onPushCallback(" + token + ")",
                "AndroidCallbackHelper.onPushCallback(t1)"), unity());
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("from", "sender-7");
        // A received message logs its sender under the service's tag.
        service.onMessageReceived(new RemoteMessage(bundle));
        assertTrue(logs("MyFirebaseMessage").contains("sender-7"));
    }

    @Test
    public void permissions() {
        // Request 110 is the settings page returning. requestPermission(4) asks for RECORD_AUDIO
        // and returns false while it is not granted.
        activity.onActivityResult(110, 0, null);
        assertFalse(activity.requestPermission(4));
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        assertFalse(activity.getRecordPermisson());
        // A grant delivered to request 111 makes getRecordPermisson true.
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.getRecordPermisson());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the app holds the permission, requestPermission returns true.
        assertTrue(activity.requestPermission(4));

        // a later launch: a refused location without rationale is a permanent refusal, told once
        UnityPlayerActivity second = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertFalse(second.requestPermission(2));
        second.onRequestPermissionsResult(111, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // This is false even though the app was granted RECORD_AUDIO above, so getRecordPermisson
        // does not simply query the granted permission.
        assertFalse(second.getRecordPermisson());

        activity.gotoPermissionSetting();
        // The settings page is started for request 110 with this package's URI, the same code
        // whose result is handled at the start of the test.
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(110, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.jalnovel.android"), settings.intent.getData());
    }

    @Test
    public void share() throws Exception {
        File png = new File(activity.getCacheDir(), "s.png");
        Files.write(png.toPath(), new byte[]{1});
        // An existing file is shared as an image/png stream inside a chooser. A missing file
        // starts nothing.
        activity.share(png.getPath(), "Look", 0);
        Intent sent = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", sent.getType());
        assertEquals(Uri.fromFile(png), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.share("/missing.png", "Look", 0);
        assertNull(shadow.getNextStartedActivity());
        // ShareUrl sends plain text, with the title and the URL joined by one space.
        activity.ShareUrl("https://x/y", "Song", 22);
        sent = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", sent.getType());
        assertEquals("Song https://x/y", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationJump() {
        // Only a call whose first string is jump reaches Unity, with the remaining fields joined
        // by pipes. The intent with other is delivered but sends nothing.
        UnityPlayerActivity.JmpToUnity(activity, "jump", "lesson", "12", "ukulele");
        controller.newIntent(shadow.getNextStartedActivity());
        UnityPlayerActivity.JmpToUnity(activity, "other", "lesson", "12", "ukulele");
        controller.newIntent(shadow.getNextStartedActivity());
        assertEquals(Arrays.asList("NativeBridgeHelper.onMessageClick(lesson|12|ukulele)"), unity());
    }

    @Test
    public void staticSendersAndMessages() {
        // Each static sender produces exactly one message, in call order. readNotice also resets
        // noticeCount from 4 to 0.
        UnityPlayerActivity.payResultToUnity("0-19.9");
        UnityPlayerActivity.payFeedbackToUnity("u&reason=0");
        UnityPlayerActivity.nativeCallUnity(3, 10);
        UnityPlayerActivity.netWorkChanged();
        activity.openUnity("lesson");
        activity.onConnectionConflict();
        activity.setDownloadApkProgress(40);
        UnityPlayerActivity.noticeCount = 4;
        activity.readNotice(9);
        assertEquals(0, UnityPlayerActivity.noticeCount);
        assertEquals(Arrays.asList("PayHelper.OnPayResult(0-19.9)", "NativeBridgeHelper.onPayFeedback(u&reason=0)",
                "MainScene.callFromJava(3-10)", "LessonDownloadManager.netWorkChanged()",
                "NativeBridgeHelper.openUnity(lesson)", "NativeBridgeHelper.setEmChatConnectConflictFlag(true)",
                "NativeBridgeHelper.onDownloadApkProgress(40)", "NativeBridgeHelper.readNotice(9)"), unity());
        // showMsg joins the non-empty parts with newlines and skips empty and null ones.
        activity.showMsg("a", "", "c");
        assertEquals("a\nc", ShadowToast.getTextOfLatestToast());
        activity.showMsg("a", "b", null);
        assertEquals("a\nb", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webAndSystem() throws Exception {
        // Mode 1 opens the web activity with url and mode extras. Mode 0 hands the URL to an
        // outside VIEW intent.
        activity.nativeBridge_openURL("https://h/p?node=auto", 1);
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h/p?node=auto", web.getStringExtra("url"));
        assertEquals(1, web.getIntExtra("mode", 0));
        activity.nativeBridge_openURL("https://h/p?out=1", 0);
        web = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://h/p?out=1"), web.getData());

        activity.openAppMarket("https://store");
        // The started intent opens the market details for this package, not the URL that was
        // passed in.
        assertEquals(Uri.parse("market://details?id=com.jalnovel.android"), shadow.getNextStartedActivity().getData());
        activity.launchWebBrowse("https://h");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse("https://h"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        activity.deleteSelf();
        Intent delete = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.jalnovel.android"), delete.getData());
        activity.CopyTextToClipboard("player-9");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("APK-BYTES"));
            // The download finishes asynchronously, so the test polls the application's started
            // activities until the install intent appears, then compares the downloaded bytes.
            activity.updateApk(server.url("/app.apk").toString());
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        }
    }

    @Test
    public void albumCopiesUnderDcim() throws Exception {
        File source = new File(activity.getCacheDir(), "work.mp4");
        Files.write(source.toPath(), "video".getBytes());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        activity.saveVideoAlbum(source.getPath(), "v.mp4");
        // saveVideoAlbum copies the file into DCIM and then reports 1; the test polls because the
        // copy finishes asynchronously.
        waitFor(() -> unity().contains("NativeBridgeHelper.saveVideoFinished(1)"));
        assertEquals("video", new String(Files.readAllBytes(new File(dcim, "v.mp4").toPath())));
        File png = new File(activity.getCacheDir(), "work.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.savePhotoAlbum(png.getPath(), "p.png");
        String saved = "NativeBridgeHelper.onSaveFile(" + new File(dcim, "p.png") + ")";
        // savePhotoAlbum reports the full saved path once done.
        waitFor(() -> saved.equals(lastUnity()));
        activity.savePhotoAlbum("/missing.png", "m.png");
        // A missing source may fail asynchronously, so a short sleep and an idle give that work
        // time before the test checks that no file and no new message appeared.
        Thread.sleep(100);
        idle();
        assertFalse(new File(dcim, "m.png").exists());
        assertEquals(saved, lastUnity());
    }

    @Test
    public void pictureIsPickedThenCropped() {
        activity.openPic();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The pick runs under request 101. Its result sends the picture URI to Unity and starts a
        // crop for the same URI under 103.
        assertEquals(101, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("NativeBridgeHelper.onPictureUrl(" + picked + ")", lastUnity());
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(103, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The crop result sends the path of the output URI the crop intent carried.
        assertEquals("NativeBridgeHelper.onImagePicked(" + output.getPath() + ")", lastUnity());
    }

    @Test
    public void nativeResults() {
        // Floats are printed with six decimals and fields joined by dashes, so a negative value
        // yields a double dash. Chord arrays are comma-joined, an empty chord sends nothing, and
        // stave fields use asterisks. The delay result also broadcasts the delay-calibration
        // action.
        activity.onTuneFinish(440f, -1.5f);
        activity.onChordFinish(new int[]{4}, new float[]{0.5f}, 7, 1, 0);
        activity.onChordFinish(new int[]{1, 2, 3, 4, 5, 6}, new float[]{1, 2, 3, 4, 5, 6}, 8, 6, 1);
        activity.onChordFinish(new int[0], new float[0], 9, 0, 0);
        activity.onRecognizeFinish(2, 0, 1, 3);
        activity.onVolumeCalFinish(0.5f);
        activity.onDelayCalFinish(1f, 2f);
        assertEquals(Arrays.asList("AndroidCallbackHelper.tunerCallFromJava(440.000000--1.500000)",
                "AndroidCallbackHelper.chordCallFromJava(7-1-0-4-0.500000)",
                "AndroidCallbackHelper.chordCallFromJava(8-6-1-1,2,3,4,5,6-1.000000,2.000000,3.000000,4.000000,5.000000,6.000000)",
                "AndroidCallbackHelper.staveCallFromJava(2*0*1*3)",
                "AndroidCallbackHelper.volumeCallFromJava(0.500000)",
                "AndroidCallbackHelper.audioDelayCallFromJava(1.000000-2.000000)"), unity());
        assertEquals(UnityPlayerActivity.MESSAGE_BROADCASTRECEIVER_ACTION_DELAY_CAL,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void lifecycleAndInputReachTheUnityPlayer() {
        // Lifecycle events, focus, configuration changes and input reach the Unity player in call
        // order, as its log shows. Destroy pauses and quits the player.
        controller.pause().resume();
        activity.onWindowFocusChanged(true);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
        controller.pause().stop().destroy();
        String calls = String.join("\n", logs("UnityPlayer"));
        assertTrue(calls, calls.matches("(?s)resume\npause\nresume\nwindowFocusChanged true\nconfigurationChanged .*"
                + "\ninjectEvent KeyEvent \\{ action=ACTION_DOWN.*\ninjectEvent KeyEvent \\{ action=ACTION_UP.*"
                + "\ninjectEvent MotionEvent.*\npause\nquit"));
        // After destroy, no receiver or settings observer registered by this activity may remain.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertNotEquals(UnityPlayerActivity.class, registered.broadcastReceiver.getClass().getEnclosingClass());
        }
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }
}
