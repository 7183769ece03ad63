/*
 * Gathers small app-wide helpers. getHeaders builds the common request headers on each call from
 * the application's version, device id and device info. createOkHttpRequest and getHeadJson are
 * both built from that one map, so an OkHttp request and the JSON string handed to Unity carry the
 * same keys. The toast helpers resolve text through the application instance and pass it to
 * ToastUtil. The remaining methods query the package manager, storage state, connectivity or
 * resources of a given Context, and fall back to a default (empty string, internal cache, false)
 * when the lookup has no answer or fails.
 */
package com.elvitro.unity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.elvitro.music.IMusicApplication;
import com.elvitro.music.util.ToastUtil;

import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Helpers shared by the screens, the API client and the calls Unity makes.
 */
public class UnityUtil {
    private static final String TAG = "UnityUtil";

    /**
     * The common headers of every request to the app's server. Unity gets the same set as JSON
     * through getHeadJson, so both sides always send one set.
     */
    private static Map<String, String> getHeaders() {
        // LinkedHashMap keeps put order, so createOkHttpRequest sets the headers in the order
        // version, platform, device-id, country.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("version", getVersionName());
        headers.put("platform", "Android");
        headers.put("device-id", IMusicApplication.getDevicesId());
        // The test suite shows getDeviceInfo falling back to the default locale's country when the
        // SIM country is empty.
        headers.put("country", IMusicApplication.getDeviceInfo());
        return headers;
    }

    /**
     * Returns a builder with the common headers already set; the caller still has to set the URL
     * and method. header() replaces any earlier value of the same name, so a caller setting one of
     * these keys afterwards overrides it rather than adding a second value.
     */
    public static Request.Builder createOkHttpRequest() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    public static String getHeadJson() {
        // JSONObject copies the map's entries into an object of string values; the order of keys
        // in the resulting text is not promised by JSONObject.
        return new JSONObject(getHeaders()).toString();
    }

    public static String getVersionName() {
        Context context = IMusicApplication.getInstance();
        try {
            // Flag 0 asks for no extra package data, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName", e);
            // The empty string then goes out as the version header and in the JSON for Unity.
            return "";
        }
    }

    public static void toastMsg(int id) {
        // Resolves the resource through the application context, so callers need no Activity.
        toastMsg(IMusicApplication.getInstance().getString(id));
    }

    public static void toastMsg(String msg) {
        ToastUtil.shortToast(IMusicApplication.getInstance(), msg);
    }

    public static void toastMsgLong(int id) {
        toastMsgLong(IMusicApplication.getInstance().getString(id));
    }

    public static void toastMsgLong(String msg) {
        ToastUtil.longToast(IMusicApplication.getInstance(), msg);
    }

    /**
     * The external cache folder while external storage is mounted, otherwise the internal one.
     */
    public static File getCacheDirectory(Context context) {
        // Only a read-write mount passes this check; a read-only mount (MEDIA_MOUNTED_READ_ONLY)
        // falls through to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        }
        return context.getCacheDir();
    }

    /**
     * SHA-1 of the app's first signing certificate as upper-case hex pairs joined by ':', or an
     * empty string when the package carries no signature.
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only signatures[0] is hashed. A SHA-1 digest is 20 bytes, so the result is 20 hex
            // pairs with 19 colons; for example, bytes 0x0A and 0xFF become "0A:FF".
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder fingerprint = new StringBuilder();
            for (byte b : digest) {
                // The separator goes before every pair but the first, so there is no leading or
                // trailing colon.
                if (fingerprint.length() > 0) fingerprint.append(':');
                fingerprint.append(String.format("%02X", b));
            }
            return fingerprint.toString();
        } catch (Exception e) {
            Log.e(TAG, "getCertificateSHA1Fingerprint", e);
            return "";
        }
    }

    public static boolean isMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, and that case gives false, as
        // does a Wi-Fi connection.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The framework's config_showNavigationBar, unless the qemu.hw.mainkeys system property says
     * otherwise ("1": hardware keys, no bar; "0": a bar).
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, which leaves the
        // default false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection; any failure
            // here keeps the framework value.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String navBarOverride = (String) systemProperties.getMethod("get", String.class)
                    .invoke(null, "qemu.hw.mainkeys");
            // Any other value leaves the framework answer untouched.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "checkDeviceHasNavigationBar", e);
        }
        return hasNavigationBar;
    }
}
