package com.analytics.stats;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the event statistics service: logs each event or error under the tag
 * "EventStats", and sends nothing.
 */
public final class EventStats {

    public static void onEvent(Context context, String eventId, String value) {
        Log.i("EventStats", eventId + " " + value);
    }

    public static void reportError(Context context, String message) {
        Log.i("EventStats", "error " + message);
    }
}
