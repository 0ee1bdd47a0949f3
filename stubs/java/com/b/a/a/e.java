package com.b.a.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the HTTP helper's request parameters: kept URL-encoded, in the order given.
 */
public class e {
    private final StringBuilder query = new StringBuilder();

    public void a(String key, String value) {
        try {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
