package com.google.android.gms.ads;

/**
 * Stand-in for the video options of the Google ad service, which is not rebuilt.
 */
public final class VideoOptions {
    public final boolean startMuted;

    public VideoOptions(Builder builder, byte unused) {
        startMuted = builder.a;
    }

    public static final class Builder {
        /** Start muted. */
        public boolean a;
    }
}
