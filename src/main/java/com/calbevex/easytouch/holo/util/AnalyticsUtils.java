/*
 * Static helpers that send analytics hits. trackUserAction reports one action to two SDKs: to
 * Umeng with the label in a map under "type", and to com.c.a.a_2.a. trackScreen and
 * trackEventWithLabel use the shared Google Analytics Tracker from Application, so that tracker
 * must be available before either is called.
 */
package com.calbevex.easytouch.holo.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.Application;

import java.util.HashMap;

public final class AnalyticsUtils {

    public static void trackUserAction(Context context, String actionId, String label) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("type",label);
        MobclickAgent.onEvent(context, actionId, params);

        com.c.a.a_2.a(context, actionId, label);
    }


    public static void trackScreen(String screenName) {
        Tracker tracker = Application.getTracker();
        // "&cd" is the screen-name field. It is set on the tracker itself, so it stays attached to
        // later hits from the same tracker as well.
        tracker.set("&cd",screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEventWithLabel(String category, String actionId,
                                           String label) {
        Tracker tracker = Application.getTracker();
        // A null or empty label sends the event with only a category and an action.
        if(TextUtils.isEmpty(label)){
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(actionId)
                    .build());
        }else {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(actionId);
            // "&el" is the event-label field, set directly by its parameter key.
            builder.set( "&el", label);
            tracker.send(builder.build());
        }
    }

}
