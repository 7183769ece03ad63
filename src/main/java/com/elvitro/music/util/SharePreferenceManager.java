package com.elvitro.music.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's named private preferences, opened once at application start.
 */
public class SharePreferenceManager {
    static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
