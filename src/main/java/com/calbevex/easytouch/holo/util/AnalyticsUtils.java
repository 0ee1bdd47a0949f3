package com.calbevex.easytouch.holo.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.g;
import com.calbevex.easytouch.Application;

import java.util.HashMap;

public final class AnalyticsUtils {

    /**
     * The same action id goes to both trackers. The first gets the label under key "type".
     */
    public static void trackUserAction(Context context, String actionId, String label) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("type",label);
        com.umeng.a.a_2.a(context, actionId, params);

        com.c.a.a_2.a(context, actionId, label);
    }


    public static void trackScreen(String screenName) {
        g tracker = Application.getTracker();
        tracker.a("&cd",screenName);
        tracker.a(new com.google.android.gms.analytics.d.d_2().a());
    }

    public static void trackEventWithLabel(String category, String actionId,
                                           String label) {
        g tracker = Application.getTracker();
        // A null or empty label sends the event with no label field.
        if(TextUtils.isEmpty(label)){
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a(category)
                    .b(actionId)
                    .a());
        }else {
            com.google.android.gms.analytics.d.a_2 builder = new com.google.android.gms.analytics.d.a_2().a(category).b(actionId);
            builder.a( "&el", label);
            tracker.a(builder.a());
        }
    }

}
