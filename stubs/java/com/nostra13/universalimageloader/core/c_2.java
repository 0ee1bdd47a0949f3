package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Stand-in for display options under the shrunk name that the app builds: turns the builder's
 * fields into the real DisplayImageOptions.
 */
public final class c_2 {
    final DisplayImageOptions options;

    private c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** Builder: a, b, c are the loading, empty-uri and failure images; g resets the view first;
     * h and i cache in memory and on disk; q displays the bitmap; r runs the callbacks. */
    public static final class a_2 {
        public int a;
        public int b;
        public int c;
        public boolean g;
        public boolean h;
        public boolean i;
        public BitmapDisplayer q;
        public Handler r;
        private Bitmap.Config config = Bitmap.Config.ARGB_8888;

        /** Caches in memory. */
        public a_2 a() {
            h = true;
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        public c_2 b() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .showImageOnLoading(a).showImageForEmptyUri(b).showImageOnFail(c)
                    .resetViewBeforeLoading(g).cacheInMemory(h).cacheOnDisk(i)
                    .bitmapConfig(config).handler(r);
            if (q != null) {
                builder.displayer(q);
            }
            return new c_2(builder.build());
        }
    }
}
