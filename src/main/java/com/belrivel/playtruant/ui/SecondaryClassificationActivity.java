package com.belrivel.playtruant.ui;

import com.belrivel.playtruant.common.BaseActivity;

/**
 * Only its last tapped position is read (Level3classificationActivity logs it); nothing starts it.
 */
public class SecondaryClassificationActivity extends BaseActivity {

    public static int flag = 0;
}
