package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Stand-in for the image loader under the shrunk name that the app calls: the real ImageLoader,
 * set up with its default configuration on first use.
 */
public final class d_2 {

    public d_2(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void a(String uri, ImageView view, c_2 options) {
        a(uri, view, options, null);
    }

    public void a(String uri, ImageView view, c_2 options, final com.nostra13.universalimageloader.core.e.a_2 listener) {
        ImageLoadingListener realListener = listener == null ? null : new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, new com.nostra13.universalimageloader.core.a.b_2(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.b(imageUri, view);
            }
        };
        ImageLoader.getInstance().displayImage(uri, view, options.options, realListener);
    }
}
