/*
 * Robolectric tests on the running IMusicApplication. One test checks what startup leaves in
 * place: the singleton, Picasso and Fresco, the JChat_configs preferences held by
 * SharePreferenceManager, and the device country and id. Another drives connectivity broadcasts
 * through shadowed network state, then reads back the toast and the messages sent to Unity. The
 * last covers UIHelper sizes and toasts, ToastUtil durations and ListUtil.isEmpty.
 */
package com.elvitro.music;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elvitro.music.util.ListUtil;
import com.elvitro.music.util.SharePreferenceManager;
import com.elvitro.music.util.ToastUtil;
import com.elvitro.music.util.UIHelper;
import com.elvitro.unity.UnityPlayerActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalnovel.android.R;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static com.elvitro.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMusicApplicationTest {
    private final IMusicApplication app = (IMusicApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpTheAppsServices() {
        assertEquals(app, IMusicApplication.getInstance());
        // Picasso's singleton field is private, so it is read by reflection to show the app
        // installed one.
        assertNotNull(ReflectionHelpers.getStaticField(Picasso.class, "singleton"));
        assertTrue(Fresco.hasBeenInitialized());
        // The same SharedPreferences object is expected, since the platform hands out one instance
        // per name.
        assertEquals(app.getSharedPreferences("JChat_configs", Context.MODE_PRIVATE),
                ReflectionHelpers.getStaticField(SharePreferenceManager.class, "sp"));
        // With an empty SIM country the device info falls back to the default locale's country.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
        assertEquals(Locale.getDefault().getCountry(), IMusicApplication.getDeviceInfo());
        assertTrue(IMusicApplication.getDevicesId().matches("35\\d{13}"));
    }

    /**
     * The network's state, availability and connected flag all follow connected; extra carries the
     * Wi-Fi name.
     */
    private static NetworkInfo network(int type, boolean connected, String extra) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        info.setExtraInfo(extra);
        return info;
    }

    private String connectivityChange(NetworkInfo mobile, NetworkInfo wifi, NetworkInfo active) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(active);
        // idle() runs the app's receiver on the main looper before the latest toast is read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void networkChangesReachUnityAndAreToasted() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        NetworkInfo mobileOn = network(ConnectivityManager.TYPE_MOBILE, true, null);
        NetworkInfo mobileOff = network(ConnectivityManager.TYPE_MOBILE, false, null);
        NetworkInfo wifiOn = network(ConnectivityManager.TYPE_WIFI, true, "\"home\"");
        // No active network counts as disconnected even though Wi-Fi info is present, and this
        // toast is the long one.
        assertEquals(app.getString(R.string.network_disconnected), connectivityChange(mobileOff, wifiOn, null));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(app.getString(R.string.mobile_network_connected), connectivityChange(mobileOn, wifiOn, mobileOn));
        // The Wi-Fi toast appends the network's extra info in parentheses, quotes included.
        assertEquals(app.getString(R.string.wifi_network_connected) + "(\"home\")",
                connectivityChange(null, wifiOn, wifiOn));
        // Each of the three changes sends exactly one netWorkChanged call to Unity.
        assertEquals(Collections.nCopies(3, "LessonDownloadManager.netWorkChanged()"), unity());
    }

    @Test
    public void screenSizesToastsAndLists() {
        float density = app.getResources().getDisplayMetrics().density;
        // dip2px rounds to the nearest pixel: 10dp at density 1.5 is (int)(15 + 0.5) = 15.
        assertEquals((int) (10 * density + 0.5f), UIHelper.dip2px(10));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals(width, UIHelper.getScreenWidth(app));
        assertEquals(height, UIHelper.getScreenHeight(app));
        // The LG variants give the size in dp, truncated; for example, 480px at density 1.5 is
        // 320.
        assertEquals((int) (width / density), UIHelper.getScreenWidthLG(app));
        assertEquals((int) (height / density), UIHelper.getScreenHeightLG(app));
        new UIHelper().toastMsg(R.string.delay_text_ing);
        assertEquals(app.getString(R.string.delay_text_ing), ShadowToast.getTextOfLatestToast());
        ToastUtil.shortToast(app, "short");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // null and an empty list both count as empty.
        assertTrue(ListUtil.isEmpty(null));
        assertTrue(ListUtil.isEmpty(Collections.emptyList()));
        assertFalse(ListUtil.isEmpty(Arrays.asList(1)));
    }
}
