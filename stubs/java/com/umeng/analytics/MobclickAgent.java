package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics agent: logs each event or error that it is
 * given, under the tag "umeng", and sends nothing.
 */
public final class MobclickAgent {
    private static final String TAG = "umeng";

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, eventId + " " + params);
    }

    public static void reportError(Context context, Throwable error) {
        Log.i(TAG, "error " + error);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, eventId);
    }
}
