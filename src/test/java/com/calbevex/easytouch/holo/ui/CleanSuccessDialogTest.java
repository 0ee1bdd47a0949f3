/*
 * Shows CleanSuccessDialog either with an ad campaign handed to the ad SDK's handler first or
 * without one. It checks the message, the ad card, the timed self-close and the broadcast that
 * brings the floating touch button back. Without an ad, the dialog closes itself within 3.3
 * seconds. With an ad, it stays open until the ad or the close button is clicked, and only the
 * close button sends OPEN_TOUCH_ACTION.
 */
package com.calbevex.easytouch.holo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.Screens;
import com.calbevex.easytouch.holo.R;
import com.example.portal.PortalServer;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CleanSuccessDialogTest {

    static CleanSuccessDialog show(Campaign campaign) {
        // The campaign is handed to the native ad handler before the dialog is built, so the
        // dialog finds it when shown; null stands for no ad.
        MvNativeHandler.handCampaign(campaign);
        CleanSuccessDialog dialog = new CleanSuccessDialog(RuntimeEnvironment.getApplication());
        // The message carries HTML markup; the first test expects the tags to be gone and only
        // "Cleaned 42 MB" to be shown.
        dialog.message = "Cleaned <b>42 MB</b>";
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static Campaign campaign() {
        return new Campaign("Cleaner", "http://portal.example/theme/ocean_icon.png",
                "http://portal.example/theme/ocean_cover.png", "Get it");
    }

    /**
     * Scans every broadcast sent so far in this test for the action that brings the touch button
     * back.
     */
    static boolean openTouchSent() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (EasyTouchService.OPEN_TOUCH_ACTION.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutAnAdItShowsTheMessageAndClosesItself() {
        CleanSuccessDialog dialog = show(null);
        assertEquals("Cleaned 42 MB", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_ad_view).getVisibility());
        // idleFor moves the paused looper clock forward by 3.3 seconds and runs delayed posts,
        // such as the dialog's auto-close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsTheAdCardUntilTheAdIsClicked() throws Exception {
        PortalServer.ensureStarted();
        CleanSuccessDialog dialog = show(campaign());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_ad_view).getVisibility());
        assertEquals("Cleaner", ((TextView) dialog.findViewById(R.id.tv_ad_title)).getText().toString());
        assertEquals("Get it", ((TextView) dialog.findViewById(R.id.tv_toinstall)).getText().toString());
        ImageView icon = (ImageView) dialog.findViewById(R.id.iv_ad_icon);
        ImageView cover = (ImageView) dialog.findViewById(R.id.iv_ad_cover);
        // The icon and cover load from the stub server in the background, so the test waits until
        // both are drawn, the cover has a height and the progress bar is gone.
        Screens.idleUntil(() -> cover.getLayoutParams().height > 0 && icon.getDrawable() != null
                && cover.getDrawable() != null && dialog.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // With an ad shown, the same 3.3 seconds that closed the plain dialog must leave it open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.rl_ad_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
        // Closing through an ad click must not send OPEN_TOUCH_ACTION; only the close button does,
        // as the last test checks.
        assertFalse(openTouchSent());
    }

    @Test
    public void closingAfterAnAdBringsTheTouchButtonBack() {
        CleanSuccessDialog dialog = show(campaign());
        // The close button dismisses at once, but the broadcast is only seen after the looper runs
        // for another 500 ms.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(openTouchSent());
    }
}
