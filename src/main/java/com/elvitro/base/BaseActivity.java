package com.elvitro.base;

import android.app.Activity;

/**
 * Common base of the app's screens; everything they use comes from Activity itself.
 */
public class BaseActivity extends Activity {
}
