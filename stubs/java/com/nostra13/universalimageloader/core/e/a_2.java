package com.nostra13.universalimageloader.core.e;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.a.b_2;

/**
 * Stand-in for the image loading listener under its shrunk name: started, failed, done, cancelled.
 */
public interface a_2 {
    void a(String imageUri, View view);

    void a(String imageUri, View view, b_2 failReason);

    void a(String imageUri, View view, Bitmap loadedImage);

    void b(String imageUri, View view);
}
