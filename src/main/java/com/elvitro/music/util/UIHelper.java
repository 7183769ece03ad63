/*
 * Converts dp to pixels, reads the screen size from the default display's metrics in pixels or in
 * dp, and shows long toasts near the bottom of the screen. dip2px caches the density in a static
 * field taken from the application instance, while the methods that take a Context read the
 * density again on each call.
 */
package com.elvitro.music.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.elvitro.music.IMusicApplication;

public class UIHelper {
    public static final String urlIcon="http://static.app.example/static/images/download_qr_new.jpg";

    /**
     * Stays 0 until dip2px first runs, and that first call needs IMusicApplication.onCreate to
     * have already run.
     */
    public static float density;

    static public int dip2px(float dp) {
        if (density == 0.0f) {
            density = IMusicApplication.getInstance().getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidthLG(Context context) {
        // Pixel width divided by density gives the width in dp: 1080 px at density 3 is 360.
        return (int) (getDisplayMetricsInternal(context).widthPixels / getDensity(context));
    }

    public static int getScreenHeightLG(Context context) {
        return (int) (getDisplayMetricsInternal(context).heightPixels / getDensity(context));
    }


    public static int getScreenWidth(Context context) {
        return getDisplayMetricsInternal(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetricsInternal(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetricsInternal(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        return dm;
    }

    /**
     * These are instance methods, so callers need a UIHelper object; the toast uses the
     * application context and sits 180 px above the bottom edge.
     */
    public void toastMsg(int msgId) {
        String msg = IMusicApplication.getInstance().getString(msgId);
        Toast toast = Toast.makeText(IMusicApplication.getInstance(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 180);
        toast.show();
    }

    public void toastMsg(String msg) {
        Toast toast = Toast.makeText(IMusicApplication.getInstance(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 180);
        toast.show();
    }
}
