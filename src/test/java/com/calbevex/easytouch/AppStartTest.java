/*
 * Starts the app the way the launcher would and follows it to the theme shop, using the stub
 * portal server as the data source. It asks the package manager which activity answers a
 * MAIN/LAUNCHER intent for this package and builds that activity. It then builds whichever screen
 * that activity started next, and waits until that screen lists the server's themes. The list that
 * was found is printed, so a failing run shows what was actually on screen.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.example.portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as the launcher would, against the stub server, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheThemeShopListingTheServersThemes() throws Exception {
        PortalServer.ensureStarted();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that matches the launcher intent is taken; get(0) throws if no
        // activity in the manifest answers it.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcherClass, launch).setup().get();
        // The next screen is not named in the test: it is read from the intent that the splash
        // recorded as started, and the class is taken from its component.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity shop = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // The shop fills its list from background network work, so the main looper is pumped until
        // "Forest" appears, for at most ten seconds, before all texts are read.
        Screens.idleUntil(() -> Screens.texts(shop.getWindow().getDecorView()).contains("Forest"));
        List<String> texts = Screens.texts(shop.getWindow().getDecorView());
        System.out.println("Screen of " + shop.getClass().getSimpleName() + ": " + texts);
        // The splash must have finished itself, so pressing back from the shop would not return to
        // it.
        assertTrue(splash.isFinishing());
        assertTrue(texts.toString(), texts.contains("Ocean") && texts.contains("Forest") && texts.contains("Free"));
    }
}
