package com.android.volley;

/**
 * Stand-in for Volley's response callbacks under the shrunk name that the app calls.
 * {@link com.android.volley.toolbox.i} hands them on to the real Volley request.
 */
public final class o {

    /** Called when a request fails. */
    public interface a_2 {
        void a(t error);
    }

    /** Called with the parsed response of a request. */
    public interface b_2 {
        void a(Object response);
    }
}
