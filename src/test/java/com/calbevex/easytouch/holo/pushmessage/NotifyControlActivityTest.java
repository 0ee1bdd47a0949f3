/*
 * Drives NotifyControlActivity with push-message extras, where the action string names what to
 * open. For every action, the activity must finish, send an app-start broadcast and report the
 * click to the portal server's stats endpoint. The helper open checks these shared steps and
 * returns the intent the activity started, so each case can then check its own target screen or
 * link.
 */
package com.calbevex.easytouch.holo.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.calbevex.easytouch.Screens;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.easytouch.ui350.SearchWebViewActivity;
import com.calbevex.easytouch.ui350.ThemePreviewActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.example.portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyControlActivityTest {
    /**
     * An action is this prefix plus a suffix such as "go_app"; the message id is built from the
     * suffix, so each click report can be told apart, e.g. "go_url" gives msgid "m-go_url".
     */
    static final String ACTION = "com.calbevex.easytouch.intent.notify.";

    static Intent open(String action, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString("action", ACTION + action);
        extras.putString("msgid", "m-" + action);
        // Each action reads its own extra, such as activityname, packagename, themename, pushTheme
        // or url; the key and value passed here fill it.
        extras.putString(key, value);
        NotifyControlActivity activity = Robolectric.buildActivity(NotifyControlActivity.class,
                new Intent().putExtras(extras)).setup().get();
        assertTrue(activity.isFinishing());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, because the broadcasts from earlier open calls in
        // the same test are still in the list.
        assertEquals(activity.getPackageName() + ".action_notifyappstart", broadcasts.get(broadcasts.size() - 1).getAction());
        // The click report goes out in the background, so the test waits until the stub server has
        // received this exact path, with msgid, event=click and the package name in that order.
        Screens.idleUntil(() -> PortalServer.received.contains("/php/PushMessageStats.php?msgid=m-" + action
                + "&event=click&pkg=" + activity.getPackageName()));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachActionOpensWhatItNamesAndReportsTheClick() throws Exception {
        PortalServer.ensureStarted();
        assertEquals(SearchWebViewActivity.class.getName(),
                open("go_activity", "activityname", SearchWebViewActivity.class.getName()).getComponent().getClassName());
        // go_app reads no extra of its own, so an unused key with an empty value fills the
        // parameter.
        Intent app = open("go_app", "unused", "");
        assertEquals(MainSplashActivity.class.getName(), app.getComponent().getClassName());
        assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("market://details?id=com.example.game", open("go_custom_market", "packagename", "com.example.game")
                .getDataString());
        Intent shop = open("go_custom_pushtheme", "themename", "forest");
        assertEquals(ThemeShopActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getBooleanExtra("pushtheme_flag", false));
        assertEquals("forest", shop.getStringExtra("pushtheme_name"));
        assertEquals("m-go_custom_pushtheme", shop.getStringExtra("messageid"));
        Intent preview = open("go_custom_pushthemedetail", "pushTheme", "forest");
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("forest", preview.getStringExtra("pushTheme"));
        assertEquals("http://portal.example/news", open("go_url", "url", "http://portal.example/news").getDataString());
    }

    @Test
    public void aMarketLinkWithNoStoreToOpenItStillFinishesAndBroadcasts() throws Exception {
        PortalServer.ensureStarted();
        // checkActivities(true) makes Robolectric throw when no activity resolves a started
        // intent, so no store can take the market link; open must still see the finish, the
        // broadcast and the click report.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open("go_custom_market", "packagename", "com.example.game");
    }
}
