package com.umeng.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for an analytics service under its shrunk name: logs each event or error that it is
 * given, under the tag "umeng", and sends nothing.
 */
public final class a_2 {
    private static final String TAG = "umeng";

    public static void a(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, eventId + " " + params);
    }

    public static void a(Context context, Throwable error) {
        Log.i(TAG, "error " + error);
    }

    public static void b(Context context, String eventId) {
        Log.i(TAG, eventId);
    }
}
