/*
 * Checks small utility classes against Robolectric's shadows. A root shell runs commands until it
 * is closed, and analytics calls reach three log tags. Device helpers read the display metrics and
 * the default locale, the drawable cache keeps the first entry for a key and reports its size, and
 * a storage check reads the mount state. What the utilities log is read back through ShadowLog, by
 * tag.
 */
package com.calbevex.easytouch.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.calbevex.easytouch.holo.settings.RootShell;
import com.calbevex.easytouch.holo.util.AnalyticsUtils;
import com.calbevex.easytouch.holo.util.DeviceUtils;
import com.calbevex.easytouch.holo.util.DrawableCache;
import com.calbevex.easytouch.holo.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * Returns the message of the newest log entry under the tag; it throws
     * IndexOutOfBoundsException when the tag has no entries.
     */
    static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Builds a blank square ARGB_8888 bitmap drawable with the given side in pixels, for the cache
     * test.
     */
    static Drawable square(int side) {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void rootShellRunsCommandsUntilClosed() throws Exception {
        // Creating and then deleting the temp file gives a path that does not exist yet, so the
        // file appearing there proves that the shell ran the command.
        File marker = File.createTempFile("rootshell", ".txt");
        marker.delete();
        RootShell shell = new RootShell();
        shell.writeCommand("echo ok > " + marker.getPath());
        // The shell runs commands on its own, so the test polls in 20 ms steps for up to ten
        // seconds.
        for (long end = System.currentTimeMillis() + 10000; !marker.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(marker.exists());
        // the su shell ran the command, so this device has root
        assertTrue(RootShell.isRooted());
        // Once the shell is closed, writeCommand must throw ShellClosedException; getting to the
        // next line means it took the command anyway.
        shell.close();
        try {
            shell.writeCommand("echo again");
            throw new AssertionError("a closed shell took a command");
        } catch (RootShell.ShellClosedException expected) {
            marker.delete();
        }
    }

    @Test
    public void analyticsReachesEachTrackerAndLeavesAnEmptyLabelOut() {
        // One call reaches two tags in different formats: "open_panel {type=swipe}" under umeng
        // and "open_panel swipe" under stats.
        AnalyticsUtils.trackUserAction(RuntimeEnvironment.getApplication(), "open_panel", "swipe");
        assertEquals("open_panel {type=swipe}", last("umeng"));
        assertEquals("open_panel swipe", last("stats"));
        AnalyticsUtils.trackScreen("ThemeShop");
        assertTrue(last("tracker"), last("tracker").contains("&cd=ThemeShop") && last("tracker").contains("&t=screenview"));
        // An empty label must leave the &el parameter out of the tracker hit, while the non-empty
        // label on the next call adds &el=clean.
        AnalyticsUtils.trackEventWithLabel("mainpanel", "click", "");
        assertTrue(last("tracker"), last("tracker").contains("&ea=click") && !last("tracker").contains("&el"));
        AnalyticsUtils.trackEventWithLabel("mainpanel", "click", "clean");
        assertTrue(last("tracker"), last("tracker").contains("&el=clean"));
    }

    @Test
    public void deviceUtilsReadTheDisplayAndTheLanguage() {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        int[] size = DeviceUtils.screenSize(RuntimeEnvironment.getApplication());
        assertEquals(metrics.widthPixels, size[0]);
        assertEquals(metrics.heightPixels, size[1]);
        Locale before = Locale.getDefault();
        try {
            // The language is given in upper case; Locale stores it in lower case, so this checks
            // the "ar" case the same way as a lowercase tag.
            Locale.setDefault(new Locale("AR", "EG"));
            assertTrue(DeviceUtils.isArabicLocale());
            Locale.setDefault(Locale.FRANCE);
            assertFalse(DeviceUtils.isArabicLocale());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void drawableCacheKeepsTheFirstDrawableAndCountsKilobytes() {
        Drawable first = square(100);
        DrawableCache.put("icon", first);
        // A second put under the same key is ignored, so get still returns the 100-pixel drawable
        // and not the 50-pixel one.
        DrawableCache.put("icon", square(50));
        assertSame(first, DrawableCache.get("icon"));
        DrawableCache.cache.evictAll();
        DrawableCache.put("icon", first);
        // After evictAll empties the cache, one 100-pixel square must count as 19 in the cache's
        // size units.
        assertEquals(19, DrawableCache.cache.size());
    }

    @Test
    public void storageCountsOnlyAWritableMount() {
        // Only MEDIA_MOUNTED counts as mounted; a read-only mount must report false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(StorageUtils.isExternalStorageMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(StorageUtils.isExternalStorageMounted());
    }
}
