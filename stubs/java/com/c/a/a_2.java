package com.c.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a second analytics service under its shrunk name: logs each event that it is
 * given, under the tag "stats", and sends nothing.
 */
public final class a_2 {
    private static final String TAG = "stats";

    public static void a(Context context, String eventId, String label) {
        Log.i(TAG, eventId + " " + label);
    }

    public static void c(Context context, String eventId) {
        Log.i(TAG, eventId);
    }
}
