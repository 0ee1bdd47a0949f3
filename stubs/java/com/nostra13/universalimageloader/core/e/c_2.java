package com.nostra13.universalimageloader.core.e;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.a.b_2;

/**
 * Stand-in for the simple image loading listener under its shrunk name: does nothing by itself.
 */
public class c_2 implements a_2 {
    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, b_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
