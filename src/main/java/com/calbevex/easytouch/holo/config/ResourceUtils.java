package com.calbevex.easytouch.holo.config;

import java.util.Locale;

public final class ResourceUtils {
    /** The language code of the device, as "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
