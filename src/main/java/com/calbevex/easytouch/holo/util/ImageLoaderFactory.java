/*
 * Sets up the shared Universal Image Loader once, with the default configuration built from the
 * application context; later calls return the same loader. defaultOptions is a plain public static
 * field.
 */
package com.calbevex.easytouch.holo.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class ImageLoaderFactory {
    /** Options for images that need nothing special, made by the first caller. */
    public static DisplayImageOptions defaultOptions;
    private static ImageLoader imageLoader;

    /**
     * Synchronized so init runs only once for the library's single loader.
     */
    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }
}
