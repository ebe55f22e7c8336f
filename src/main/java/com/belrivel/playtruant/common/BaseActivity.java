package com.belrivel.playtruant.common;

import android.app.Activity;

/**
 * The base of every screen.
 */
public class BaseActivity extends Activity {
}
