package com.mobvista.msdk;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Mobvista ad service, which is not rebuilt: a preload only logs its properties.
 */
public class MobVistaSDK {

    public void preload(Map<String, Object> properties) {
        Log.i("MobVistaSDK", "preload " + properties);
    }
}
