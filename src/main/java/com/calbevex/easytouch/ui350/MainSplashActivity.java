/*
 * Launcher activity that starts the theme shop and finishes at once, so Back from the shop does
 * not land here again.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.os.Bundle;

import com.calbevex.simpletools.common.BaseActivity;

/**
 * The launcher: opens the theme shop.
 */
public class MainSplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ThemeShopActivity.class));
        finish();
    }
}
