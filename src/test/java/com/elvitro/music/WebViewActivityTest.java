/*
 * Drives the in-app web screen as it is reached from the Unity activity. Each test starts the
 * Unity activity, asks it to open a fixed shop page, and builds the web activity from the intent
 * that call started. Checks go through the Robolectric shadow of the WebView: URLs are fed
 * straight to its WebViewClient, reloads and back steps are counted, and JavaScript interfaces are
 * fetched by name and called directly. Messages to Unity are read back through lastUnity, so the
 * order of calls inside a test decides which message an assertion sees.
 */
package com.elvitro.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.elvitro.unity.UnityPlayerActivity;
import com.jalnovel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import pay.PayActivity;

import static com.elvitro.TestSupport.lastUnity;
import static com.elvitro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The first test expects node=vertical to give portrait. Other node values are exercised
     * through separate URLs.
     */
    private static final String URL = "https://shop.example/buy?id=3&node=vertical";
    private UnityPlayerActivity unity;
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebView webView;
    private ShadowWebView shadowWeb;

    @Before
    public void open() {
        // In these tests the web screen is reached only through this activity's
        // nativeBridge_openURL, so it must exist before every open.
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        open(1);
    }

    /**
     * The mode is carried into the web activity's intent: the tests show mode 1 hides the close
     * button and mode 0 shows it. Calling this again replaces the controller, the activity, the
     * WebView and its shadow, so later assertions see the newly opened screen.
     */
    private void open(int mode) {
        unity.nativeBridge_openURL(URL, mode);
        // getNextStartedActivity removes the intent from the shadow's queue, so each open must
        // read it exactly once.
        controller = Robolectric.buildActivity(WebViewActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
        shadowWeb = shadowOf(webView);
    }

    /**
     * Calls shouldOverrideUrlLoading directly. A true result means the activity handled the URL
     * itself instead of leaving it to the WebView.
     */
    private boolean override(String url) {
        return shadowWeb.getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensTheUrlWithTheAppsUserAgentAndOrientation() {
        assertEquals(URL, shadowWeb.getLastLoadedUrl());
        // The user agent must end with the package name and the version name appended by the
        // activity.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("/com.jalnovel.android/Android/1.3.9"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_close).getVisibility());
        // adjustOrientation maps node=auto to the sensor orientation and a URL without a node
        // value to sensor landscape.
        activity.adjustOrientation("https://h/p?node=auto");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        activity.adjustOrientation("https://h/p");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Reopening in mode 0 builds a new activity, and on that one the close button is visible.
        open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_close).getVisibility());
    }

    @Test
    public void toolbarAndBackKey() {
        View bar = activity.findViewById(R.id.bar);
        // Down at (100,100) and up at (120,110) hides the toolbar. It is visible again once 3601
        // ms of looper time have passed, so it comes back within that time. A down and up 30
        // pixels apart sideways, at (100,100) and (130,100), leaves the bar visible.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 110, 0));
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3601));
        assertEquals(View.VISIBLE, bar.getVisibility());
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 100, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());

        activity.findViewById(R.id.fl_refresh).performClick();
        // The refresh button reloads the current page exactly once.
        assertEquals(1, shadowWeb.getReloadInvocations());

        // With three history entries, the back key steps back once. The orientation then follows
        // the page now shown, the second entry with node=auto, which gives sensor.
        shadowWeb.pushEntryToHistory("https://h/first");
        shadowWeb.pushEntryToHistory("https://h/second?node=auto");
        shadowWeb.pushEntryToHistory("https://h/third");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // While history remains, the back button acts like the back key and the screen stays open.
        // Once canGoBack is false, the same button finishes the activity.
        activity.findViewById(R.id.fl_back).performClick();
        assertEquals(2, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowWeb.setCanGoBack(false);
        activity.findViewById(R.id.fl_back).performClick();
        assertTrue(activity.isFinishing());
        open(0);
        // In mode 0 the close button finishes the screen directly, whatever the history holds.
        activity.findViewById(R.id.fl_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openSchemeClosesAndTellsUnity() throws Exception {
        assertTrue(override("open://" + URLEncoder.encode("lesson?id=5&a=b", "UTF-8")));
        assertTrue(activity.isFinishing());
        assertEquals("NativeBridgeHelper.openUnity(lesson?id=5&a=b)", lastUnity());
    }

    @Test
    public void payLinksOpenThePayScreenAndItsResultsCarryTheOrder() throws Exception {
        String json = "{\"amount\":1990,\"channel\":\"wx\",\"goods\":[[\"g1\"]]}";
        // A pay link is Base64 of the order JSON URL-encoded twice. The order fields come back out
        // in the messages below, so the activity undoes all three layers.
        String twice = URLEncoder.encode(URLEncoder.encode(json, "UTF-8"), "UTF-8");
        assertTrue(override("pay://" + Base64.encodeToString(twice.getBytes(), Base64.NO_WRAP)));
        // Request 1010 with pay_result cancel reports 5. The message is code-amount-channel-goods:
        // the amount 1990 becomes 19.9, the channel wx, and the goods [["g1"]] becomes g1.
        activity.onActivityResult(1010, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        assertEquals("PayHelper.OnPayResult(5-19.9-wx-g1)", lastUnity());
        // A cancelled payment leaves the web screen open.
        assertFalse(activity.isFinishing());
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        // The pay screen that was started for a result is really created, and its own result code
        // and intent are fed back. This covers the real path for a payment that was not made: it
        // reports -1 and shows a failure toast.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(PayActivity.class, pay.intent).create().get());
        shadowOf(activity).receiveResult(pay.intent, screen.getResultCode(), screen.getResultIntent());
        assertEquals("PayHelper.OnPayResult(-1-19.9-wx-g1)", lastUnity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Status: fail Error: No payment was made"));
        ((WebViewActivity.TestJSInterface) shadowWeb.getJavascriptInterface("TestJSInterface")).onBuyClick("");
        // Finishing after onBuyClick sends pay feedback with the opened page URL plus a reason.
        // Here the reason is -1, matching the failed payment reported above.
        activity.finish();
        assertEquals("NativeBridgeHelper.onPayFeedback(" + URL + "&reason=-1)", lastUnity());
        // A success result maps to 0 with the same order data, so the order stays stored across
        // several results.
        activity.onActivityResult(1010, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("PayHelper.OnPayResult(0-19.9-wx-g1)", lastUnity());
    }

    /** An installed shop app whose activity takes the item links it is sent. */
    private void install(ComponentName component, String scheme) {
        // Registers a VIEW/DEFAULT filter for the scheme, so the package manager resolves links of
        // that scheme to the given component, as if that app were installed.
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, links);
    }

    @Test
    public void shopItemsTryTaobaoThenTmallThenABrowser() {
        // With checkActivities on, starting an intent that nothing resolves fails. The system
        // chooser therefore has to be registered before any browser fallback can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
        ComponentName tmall = new ComponentName("com.tmall.wireless", "com.tmall.wireless.detail.ui.TMItemDetailsActivity");
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, chooserFilter);
        // With neither store app installed, the item link falls back to a chooser. The chooser
        // wraps an http detail page for the same id 42.
        assertTrue(override("jalnovel://item?id=42"));
        Intent browser = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("http://h5.m.taobao.com/awp/core/detail.htm?id=42"), browser.getData());
        // Once only the second store app is present, it receives the item link.
        install(tmall, "tmall");
        override("jalnovel://item?id=42");
        assertEquals(tmall, nextStarted().getComponent());
        // With both apps present, the first store app wins. The id 42 is rewritten into a URL of
        // that app's own scheme.
        install(taobao, "taobao");
        override("jalnovel://item?id=42");
        Intent app = nextStarted();
        assertEquals(taobao, app.getComponent());
        assertEquals(Uri.parse("taobao://item.taobao.com/item.htm?id=42"), app.getData());
    }

    @Test
    public void otherSchemesAndDownloads() {
        // An unknown scheme, an .apk link and a tel: link are each handed to another app and
        // return true. A tel: link becomes a dial intent.
        assertTrue(override("tbopen://a"));
        assertEquals(Uri.parse("tbopen://a"), nextStarted().getData());
        assertTrue(override("https://h/app.apk"));
        assertEquals(Uri.parse("https://h/app.apk"), nextStarted().getData());
        assertTrue(override("tel:1"));
        assertTrue(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1")).filterEquals(nextStarted()));
        // A pay payload that does not decode loads nothing, so the last loaded URL is still the
        // starting page.
        override("pay://x");
        assertEquals(URL, shadowWeb.getLastLoadedUrl());
        // Ordinary https pages are loaded by the activity itself, and the orientation is worked
        // out again from the new URL.
        assertTrue(override("https://h/next?node=auto"));
        assertEquals("https://h/next?node=auto", shadowWeb.getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // A download is passed on as an intent whose data is the file URL.
        shadowWeb.getDownloadListener().onDownloadStart("https://h/f.zip", "", "", "application/zip", 3);
        assertEquals(Uri.parse("https://h/f.zip"), nextStarted().getData());
    }

    /**
     * Sets what the WebView reports under the finger, then calls the activity's long-click
     * listener as a real long press would.
     */
    private void longPress(int type, String extra) {
        shadowWeb.setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        activity.longClickListener.onLongClick(webView);
    }

    @Test
    public void longPressedImagesAreSavedToTheAlbum() throws Exception {
        // A plain link with no image offers no save dialog.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://h/page");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG is sent as a base64 data URI. The saved file must decode to width 3, so the
        // image bytes were written, not the URI text.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        longPress(WebView.HitTestResult.IMAGE_TYPE,
                "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work posted to the main looper finish before the folder is listed.
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = dcim.listFiles((dir, name) -> name.startsWith("AIMusic_") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        byte[] image = Files.readAllBytes(saved[0].toPath());
        assertEquals(3, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());

        // A remote image is fetched from a local mock server asynchronously, so the test polls
        // until the media broadcast appears. The file keeps its URL file name under a subfolder of
        // DCIM, and the broadcast carries that file's URI.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, server.url("/img/pic.png").toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> !shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
            assertEquals("Saved to album.", ShadowToast.getTextOfLatestToast());
            File file = new File(dcim, "JalnoVel/pic.png");
            assertTrue(Arrays.equals(png.toByteArray(), Files.readAllBytes(file.toPath())));
            assertEquals(Uri.fromFile(file), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());
        }
    }

    @Test
    public void pageScriptsAndAlerts() {
        ((WebViewActivity.TestJSInterface) shadowWeb.getJavascriptInterface("TestJSInterface")).hello("hi there");
        assertEquals("hi there", ShadowToast.getTextOfLatestToast());
        ((WebViewActivity.JSInterfaceOnlyData) shadowWeb.getJavascriptInterface("JSInterfaceOnlyData")).hello("data");
        assertEquals("data", ShadowToast.getTextOfLatestToast());
        ((WebViewActivity.ShareJSInterface) shadowWeb.getJavascriptInterface("ShareJSInterface"))
                .share("https://h/p", 0, 22, "Song");
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", shared.getType());
        assertEquals("Song https://h/p", shared.getStringExtra(Intent.EXTRA_TEXT));

        boolean[] answered = {false};
        // A true result means the page alert is shown as a native dialog. The flag set by the
        // JsResult callback proves that the positive button confirms the result back to the page.
        assertTrue(shadowWeb.getWebChromeClient().onJsAlert(webView, URL, "Out of stock",
                new JsResult(result -> answered[0] = true)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Out of stock", shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
    }
}
