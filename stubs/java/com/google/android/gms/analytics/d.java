package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders under their shrunk names.
 */
public class d {

    /** Screen view hit. */
    public static class d_2 {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /** Event hit: a(category), b(action), a(key, value) for any other field, a() builds. */
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<String, String>();

        public a_2() {
            hit.put("&t", "event");
        }

        public a_2 a(String category) {
            return a("&ec", category);
        }

        public a_2 b(String action) {
            return a("&ea", action);
        }

        public a_2 a(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
