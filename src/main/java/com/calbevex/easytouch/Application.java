package com.calbevex.easytouch;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.g;

/**
 * Holds the context that the static settings read, and the analytics tracker.
 */
public class Application extends android.app.Application {
    private static Context context;
    private static g tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // ShareDialog needs the SDK set up before the first one is made.
        FacebookSdk.sdkInitialize(context);
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized g getTracker() {
        if (tracker == null) {
            tracker = new g();
        }
        return tracker;
    }
}
