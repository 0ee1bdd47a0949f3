package com.calbevex.easytouch.holo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbevex.simpletools.common.util.Logger;

public final class AppSwitcher {

    /** Opens the url in the app that handles it, a browser for a web page. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("AppSwitcher", e);
        }
    }
}
