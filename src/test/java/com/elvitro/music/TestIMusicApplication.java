package com.elvitro.music;

import com.elvitro.Util.PreferencesHelper;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric's application for every test; static state survives between tests, so Picasso's
 * singleton and the preferences helper are cleared: each test starts as a fresh install.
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
