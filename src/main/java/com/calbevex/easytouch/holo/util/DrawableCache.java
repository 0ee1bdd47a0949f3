/*
 * Keeps Drawables in one process-wide LRU cache keyed by string and sized in kilobytes. put
 * creates the cache lazily and stores only keys not yet present. get returns null until a cache
 * exists. Each entry's weight is measured by drawing it onto a temporary RGB_565 bitmap.
 */
package com.calbevex.easytouch.holo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.calbevex.simpletools.common.util.Logger;

public class DrawableCache {
    private static final String TAG = DrawableCache.class.getSimpleName();
    /**
     * Shared by all callers. It stays null until initCache or the first put.
     */
    public static LruCache<String, Drawable> cache;

    public static void initCache(int maxSize) {
        // Once the cache exists, later calls are ignored, along with their maxSize.
        if (cache == null) {
            cache = new LruCache<String, Drawable>(maxSize) {
                @Override
                protected int sizeOf(String key, Drawable value) {
                    return sizeOfDrawable(value);
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                }
            };
        }
    }

    // Size in kilobytes of the drawable rendered as a bitmap
    private static int sizeOfDrawable(Drawable value) {
        int size = 0;

        try {
            Bitmap bitmap = drawableToBitmap(value);
            // Example: a 100×50 drawable gives rowBytes 200 (2 bytes per pixel) × 50 = 10000, and
            // 10000 / 1024 = 9 KB by integer division. This matches the KB units of maxSize.
            size = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e);
        }
        // Returns 0 KB on failure. For example, a drawable with no intrinsic size reports -1, and
        // createBitmap then throws.
        return size;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // RGB_565 uses 2 bytes per pixel and drops alpha. That is enough for measuring size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the bounds of the drawable passed in.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static synchronized void put(String key, Drawable drawable) {
        if (cache == null) {
            // Example: a maxMemory of 256 MB is 262144 KB, and 262144 / 8 gives a 32768 KB cache.
            initCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        try {
            // An existing key is never replaced. The get call also marks that entry as most
            // recently used.
            if (cache != null && cache.get(key) == null && key != null && drawable != null) {
                cache.put(key, drawable);
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.error(TAG, e);
        }
    }

    public static synchronized Drawable get(String key) {
        if (cache != null && key != null) {
            return cache.get(key);
        }
        return null;
    }
}
