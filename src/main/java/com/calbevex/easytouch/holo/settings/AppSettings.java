package com.calbevex.easytouch.holo.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevex.easytouch.Application;

/**
 * The app's settings, kept in SharedPreferences.
 */
public final class AppSettings {
    static final String PREFS = "settings";
    private static SharedPreferences prefs() {
        return Application.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether dialogs take the system error window type rather than the system alert type. */
    public static boolean useSystemErrorWindow() {
        return prefs().getBoolean("system_error_window", false);
    }

    public static boolean isAnimationEnabled() {
        return prefs().getBoolean("animation", true);
    }

    /** Whether the touch button hides while an app runs full screen. */
    public static boolean isFullScreenHideEnabled() {
        return prefs().getBoolean("fullscreen_hide", false);
    }

    public static void setFullScreenHideEnabled(boolean enabled) {
        prefs().edit().putBoolean("fullscreen_hide", enabled).apply();
    }

    /** 1: hide as asked, 2: the user declined. */
    public static void setFullScreenHideMode(int mode) {
        prefs().edit().putInt("fullscreen_hide_mode", mode).apply();
    }

    public static void setFullScreenHideRemember(boolean remember) {
        prefs().edit().putBoolean("fullscreen_hide_remember", remember).apply();
    }

    /** Set by the floating touch service while it runs. */
    public static boolean isServiceRunning() {
        return prefs().getBoolean("service_running", false);
    }
}
