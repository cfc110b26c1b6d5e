package com.renberio.symago;

import android.app.Activity;

/**
 * Common base of the app's screens. The screens set their own window flags and layouts, so it
 * adds nothing to Activity.
 */
public class BaseActivity extends Activity {
}
