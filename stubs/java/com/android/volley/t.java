package com.android.volley;

/**
 * Stand-in for Volley's error under the shrunk name that the app reads: wraps the real VolleyError.
 */
public class t extends VolleyError {

    public t(VolleyError cause) {
        super(cause);
    }
}
