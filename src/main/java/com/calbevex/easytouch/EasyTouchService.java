package com.calbevex.easytouch;

/**
 * The broadcasts that the floating touch service listens for.
 */
public final class EasyTouchService {
    /** Shows the floating touch button again. */
    public static final String OPEN_TOUCH_ACTION = "com.calbevex.easytouch.action.OPEN_TOUCH";
    /** Switches the touch panel to the theme in the extra "theme". */
    public static final String THEME_CHANGED_ACTION = "com.calbevex.easytouch.action.THEME_CHANGED";
}
