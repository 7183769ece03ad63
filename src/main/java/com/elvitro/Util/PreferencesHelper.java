/*
 * Keeps the "share_private" preferences behind a lazily created singleton with an in-memory map in
 * front of them. Each put stores the value in the map and then commits it to the file. Each get
 * checks the map first and falls back to the file with a default. Only keys written or removed
 * through this object enter or leave the map, so keys that were never written here are read from
 * the file.
 */
package com.elvitro.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvitro.music.IMusicApplication;

import java.util.HashMap;
import java.util.Map;

public class PreferencesHelper {
    private SharedPreferences pref;
    /**
     * Values are boxed as they are written, and each getter casts back to its own type, so a key
     * must be read with the type it was put with.
     */
    private Map<String, Object> prefCache;
    /**
     * Set by the first getInstance call; whichever overload runs first picks the context, and
     * contexts passed later are ignored.
     */
    private static PreferencesHelper instance = null;

    /**
     * With a null context the application singleton supplies the preferences, so it must already
     * have run onCreate; any exception is printed and construction continues.
     */
    public PreferencesHelper(Context context) {
        try {
            if (context == null) {
                pref = IMusicApplication.getInstance().getSharedPreferences("share_private", Context.MODE_PRIVATE);
            } else {
                pref = context.getSharedPreferences("share_private", Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefCache = new HashMap<>();
    }

    public static PreferencesHelper getInstance() {
        if (instance == null) {
            instance = new PreferencesHelper(null);
        }
        return instance;
    }

    public static PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    public void remove(String key) {
        prefCache.remove(key);
        // commit writes the file synchronously on the calling thread, and its success result is
        // ignored; every put follows the same order, map first and then file.
        pref.edit().remove(key).commit();
    }

    public void putInt(String key, int value) {
        prefCache.put(key, value);
        pref.edit().putInt(key, value).commit();
    }

    /**
     * With no cached or stored value this returns 0; getLong and getBoolean likewise fall back to
     * 0 and false.
     */
    public int getInt(String key) {
        if (prefCache.containsKey(key)) {
            return (int)prefCache.get(key);
        } else {
            return pref.getInt(key, 0);
        }
    }

    public int getInt(String key, int def) {
        if (prefCache.containsKey(key)) {
            return (int)prefCache.get(key);
        } else {
            return pref.getInt(key, def);
        }
    }

    public void putLong(String key, long value) {
        prefCache.put(key, value);
        pref.edit().putLong(key, value).commit();
    }

    public Long getLong(String key) {
        if (prefCache.containsKey(key)) {
            return (long)prefCache.get(key);
        } else {
            return pref.getLong(key, 0);
        }
    }

    public void putString(String key, String value) {
        prefCache.put(key, value);
        pref.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        if (prefCache.containsKey(key)) {
            return (String)prefCache.get(key);
        } else {
            return pref.getString(key, "");
        }
    }

    public void putBoolean(String key, boolean value) {
        prefCache.put(key, value);
        pref.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        if (prefCache.containsKey(key)) {
            return (boolean)prefCache.get(key);
        } else {
            return pref.getBoolean(key, false);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (prefCache.containsKey(key)) {
            return (boolean) prefCache.get(key);
        } else {
            return pref.getBoolean(key, defValue);
        }
    }
}
