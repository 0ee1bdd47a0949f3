package com.calbevex.easytouch;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the context that the static settings read, and the analytics tracker.
 */
public class Application extends android.app.Application {
    private static Context context;
    private static Tracker tracker;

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

    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
