package com.calbevex.easytouch.holo.util;

public final class AppConfig {
    /** Installed themes are recorded and uploaded to the server. */
    public static boolean syncThemes = true;
}
