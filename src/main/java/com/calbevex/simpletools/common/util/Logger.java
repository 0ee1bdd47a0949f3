package com.calbevex.simpletools.common.util;

import android.util.Log;

/**
 * Logs caught exceptions with their stack trace.
 */
public final class Logger {

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void logException(String tag, Throwable e) {
        error(tag, e);
    }
}
