package com.google.android.gms.ads;

/**
 * Stand-in for an ad request of the Google ad service, which is not rebuilt.
 */
public final class AdRequest {
    /** The error code of a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
