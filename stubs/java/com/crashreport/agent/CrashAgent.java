package com.crashreport.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash report service: logs each error under the tag "CrashAgent", and sends
 * nothing.
 */
public final class CrashAgent {

    public static void reportError(Context context, String message) {
        Log.i("CrashAgent", "error " + message);
    }
}
