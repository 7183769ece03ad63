package com.elvitro.music;

import com.elvitro.Util.PreferencesHelper;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for every test but keeps the static state of the app's
 * classes: Picasso's singleton is cleared before IMusicApplication sets it again, and the
 * preferences helper is cleared so that every test starts as a fresh install.
 */
public class TestIMusicApplication extends IMusicApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field preferences = PreferencesHelper.class.getDeclaredField("instance");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
