package com.calbevex.easytouch.holo.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when to ask the user for a rating.
 */
public class ActionDispatcher {
    private final SharedPreferences prefs;

    public ActionDispatcher(Context context) {
        prefs = context.getSharedPreferences("praise", Context.MODE_PRIVATE);
    }

    /** True the first time a theme is applied, never after. */
    public boolean shouldShowPraise(String themeId) {
        if (prefs.getBoolean("shown", false)) {
            return false;
        }
        prefs.edit().putBoolean("shown", true).apply();
        return true;
    }
}
