package com.calbevex.easytouch.holo.config;

import java.util.Locale;

public final class ResourceUtils {
    private static ResourceUtils instance;

    public static synchronized ResourceUtils getInstance() {
        if (instance == null) {
            instance = new ResourceUtils();
        }
        return instance;
    }

    /** The language code of the device, as "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
