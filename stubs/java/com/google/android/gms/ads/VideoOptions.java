package com.google.android.gms.ads;

/**
 * Stand-in for the video options of the Google ad service, which is not rebuilt.
 */
public final class VideoOptions {
    public final boolean startMuted;

    private VideoOptions(Builder builder) {
        startMuted = builder.startMuted;
    }

    public static final class Builder {
        private boolean startMuted;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
