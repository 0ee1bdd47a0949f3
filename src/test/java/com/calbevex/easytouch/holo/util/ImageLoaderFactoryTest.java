/*
 * Loads one image from the stub portal server through the image loader that ImageLoaderFactory
 * builds, and checks that it ends up in an ImageView with the size the test expects.
 */
package com.calbevex.easytouch.holo.util;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.calbevex.easytouch.Screens;
import com.example.portal.PortalServer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderFactoryTest {

    @Test
    public void anImageFromTheServerEndsUpInItsView() throws Exception {
        PortalServer.ensureStarted();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The image is cached in memory only; the URL points at the stub server that ensureStarted
        // runs.
        ImageLoaderFactory.getImageLoader(RuntimeEnvironment.getApplication())
                .displayImage("http://portal.example/theme/ocean_cover.png", view,
                        new DisplayImageOptions.Builder().cacheInMemory(true).build());
        // Loading and decoding happen off the main thread, and the result is set on the view
        // through the main looper, which idleUntil pumps while it polls.
        Screens.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
        // The decoded bitmap must keep the 160 by 120 pixel size the test expects for the served
        // cover image.
        assertEquals(160, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(120, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }
}
