package com.calbevex.easytouch.holo.util;

import android.content.Context;

public final class ResourceUtils {

    /** The id of the app's resource of the given type and name, 0 if there is none. */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
