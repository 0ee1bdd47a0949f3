package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Stand-in for the app's request queue holder under its shrunk name: one real Volley queue for
 * the process.
 */
public final class l {
    private static l instance;
    private final RequestQueue queue;

    private l(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized l a(Context context) {
        if (instance == null) {
            instance = new l(context);
        }
        return instance;
    }

    /** Adds the request to the queue. */
    public void a(Request<?> request) {
        queue.add(request);
    }
}
