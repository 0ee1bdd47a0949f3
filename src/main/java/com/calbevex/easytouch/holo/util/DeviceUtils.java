/*
 * Reads display metrics and the default locale. screenSize returns {width, height} in pixels.
 * isArabicLocale reports whether the default locale's language code is Arabic.
 */
package com.calbevex.easytouch.holo.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

public final class DeviceUtils {

    public static int[] screenSize(Context context){
        int[] deviceSize = new int[2];
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics fills the metrics for the default display, and the width and height are read
        // from them in pixels.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        // Index 0 holds the width and index 1 the height, so callers depend on this order.
        deviceSize[0] = deviceWidth;
        deviceSize[1] = deviceHeight;
        return deviceSize;
    }
    public static boolean isArabicLocale(){
        boolean isArabic = false;
        String language = Locale.getDefault().getLanguage();
        if (language != null) {
            language = language.trim();
            // getLanguage gives only the language code, so any region such as Egypt or Saudi
            // Arabia still matches "ar".
            if (language.equalsIgnoreCase("ar")) {
                isArabic = true;
            }
        }
        return isArabic;
    }
}
