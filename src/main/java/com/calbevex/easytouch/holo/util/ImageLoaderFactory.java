package com.calbevex.easytouch.holo.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;

public final class ImageLoaderFactory {
    /** Options for images that need nothing special, made by the first caller. */
    public static c_2 defaultOptions;
    private static d_2 imageLoader;

    public static synchronized d_2 getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new d_2(context);
        }
        return imageLoader;
    }
}
