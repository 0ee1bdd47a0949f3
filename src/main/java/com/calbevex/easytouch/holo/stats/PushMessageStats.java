package com.calbevex.easytouch.holo.stats;

import android.content.Context;

import com.b.a.a.e;
import com.b.a.a.h;

import java.io.IOException;

/**
 * Reports what the user did with a push message to the server.
 */
public final class PushMessageStats {
    static final String REPORT_URL = "http://portal.example/php/PushMessageStats.php";
    /** Sends the event ("click", "download") for the message. */
    public static void reportEvent(Context context, String messageId, String event) throws IOException {
        h http = new h();
        http.init();
        e params = new e();
        params.a("msgid", messageId);
        params.a("event", event);
        params.a("pkg", context.getPackageName());
        http.request(REPORT_URL, params);
    }

    /** Whether a push message waits to be opened. */
    public static void setPushFlag(Context context, boolean pending) {
        context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putBoolean("pending", pending).apply();
    }
}
