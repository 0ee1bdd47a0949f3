package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.o;
import com.android.volley.t;

/**
 * Stand-in for an image request under the shrunk name that the app calls: the real Volley
 * ImageRequest, full size, with the app's callbacks.
 */
public class i extends ImageRequest {

    public i(String url, final o.b_2 listener, Bitmap.Config config, final o.a_2 errorListener) {
        super(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                listener.a(response);
            }
        }, 0, 0, config, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.a(new t(error));
            }
        });
    }
}
