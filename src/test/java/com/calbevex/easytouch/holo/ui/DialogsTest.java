/*
 * Exercises several small dialogs in the app context. Each one is shown, its controls are clicked,
 * and the main looper is drained after every step, so click handlers and dismissals have finished
 * before anything is asserted. What the dialogs store is read back from the "settings" shared
 * preferences. The last test checks that the base dialog closes on a close-system-dialogs
 * broadcast only when the reason is the home key.
 */
package com.calbevex.easytouch.holo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.settings.AppSettings;
import com.calbevex.easytouch.holo.tryluck.TryLuckConnectFailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the dialogs read and write, so the tests can preset values and
     * check what the dialogs saved.
     */
    final SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);

    <T extends Dialog> T show(T dialog) {
        // After show, the main looper is idled, so anything the dialog posts while showing has run
        // before the test looks at it.
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * The looper is idled after the click, so the handler's effects, such as a dismiss or a sent
     * message, can be seen at once.
     */
    void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactsTipClosesFromItsButtonInTheWindowTypeTheSettingsPick() {
        ContactsTipDialog tip = show(new ContactsTipDialog(app));
        // By default the tip uses the system-alert window type; with system_error_window set to
        // true, a newly built tip uses the system-error type.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, tip.getWindow().getAttributes().type);
        click(tip, R.id.close);
        assertFalse(tip.isShowing());

        settings.edit().putBoolean("system_error_window", true).apply();
        tip = show(new ContactsTipDialog(app));
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, tip.getWindow().getAttributes().type);
    }

    @Test
    public void fullScreenHideStoresTheChoiceOfEachWayOut() {
        // The callback records the stored mode at the moment each dialog is dismissed, which shows
        // that the choice is saved before the callback runs.
        final List<Integer> modesSeen = new ArrayList<Integer>();
        FullScreenHideDialog.DismissCallback callback = new FullScreenHideDialog.DismissCallback() {
            @Override
            public void onDismissed() {
                modesSeen.add(settings.getInt("fullscreen_hide_mode", 0));
            }
        };
        FullScreenHideDialog dialog = show(new FullScreenHideDialog(app, callback));
        // Ticking the check box stores fullscreen_hide_remember right away, before any button is
        // pressed.
        click(dialog, R.id.cb_fullscreen_hide_check);
        assertTrue(settings.getBoolean("fullscreen_hide_remember", false));
        click(dialog, R.id.bt_fullscreen_hide_ok);
        // OK stores mode 1 and closes; cancel stores mode 2 and turns full-screen hide off; back
        // also stores 2, giving the sequence [1, 2, 2].
        assertEquals(1, settings.getInt("fullscreen_hide_mode", 0));
        assertFalse(dialog.isShowing());

        AppSettings.setFullScreenHideEnabled(true);
        click(show(new FullScreenHideDialog(app, callback)), R.id.bt_fullscreen_hide_cancel);
        assertFalse(AppSettings.isFullScreenHideEnabled());
        assertEquals(2, settings.getInt("fullscreen_hide_mode", 0));

        // The mode is preset to 1, so the 2 read afterwards can only come from the back press.
        settings.edit().putInt("fullscreen_hide_mode", 1).apply();
        show(new FullScreenHideDialog(app, callback)).onBackPressed();
        assertEquals(2, settings.getInt("fullscreen_hide_mode", 0));
        assertEquals("[1, 2, 2]", modesSeen.toString());
    }

    @Test
    public void weatherHintCallsItsListenerOnlyOnOk() {
        // A one-element array, so the anonymous listener can change the count.
        final int[] confirmed = {0};
        WeatherFriendHintDialog hint = new WeatherFriendHintDialog(app);
        hint.listener = new WeatherFriendHintDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                confirmed[0]++;
            }
        };
        // The same dialog instance is shown twice: the button with the btn_cancle id closes it
        // without calling the listener, and OK closes it and calls the listener once.
        click(show(hint), R.id.btn_cancle);
        assertFalse(hint.isShowing());
        assertEquals(0, confirmed[0]);
        click(show(hint), R.id.btn_ok);
        assertFalse(hint.isShowing());
        assertEquals(1, confirmed[0]);
    }

    @Test
    public void connectFailRetryAsksTheHandlerToConnectAgain() {
        final List<Integer> messages = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        // The close icon dismisses without sending anything, while the retry text sends one
        // message with what 14 to the handler that was passed in.
        TryLuckConnectFailDialog dialog = show(new TryLuckConnectFailDialog(app, handler));
        click(dialog, R.id.iv_try_fail_close);
        assertFalse(dialog.isShowing());
        assertTrue(messages.isEmpty());
        dialog = show(new TryLuckConnectFailDialog(app, handler));
        click(dialog, R.id.tv_try_fail_again);
        assertFalse(dialog.isShowing());
        assertEquals("[14]", messages.toString());
    }

    @Test
    public void baseDialogClosesOnTheHomeKeyOnly() {
        ContactsTipDialog tip = show(new ContactsTipDialog(app));
        // The reasons are sent in this order, and the tip must still be showing before each one;
        // so the first two leave it open and only "homekey" closes it.
        for (String reason : new String[] {"globalactions", "recentapps", "homekey"}) {
            assertTrue(reason, tip.isShowing());
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(tip.isShowing());
    }
}
