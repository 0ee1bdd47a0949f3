/*
 * Checks the accessibility prompt's three buttons. Each of the two settings controls opens the
 * system accessibility settings, logs "noroot_dialog_ok" under both the umeng and the stats tags,
 * and finishes the prompt. Cancel logs "noroot_dialog_cancel", starts nothing and finishes.
 */
package com.calbevex.easytouch.ui350;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.calbevex.easytouch.holo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccessibilitySettingActivityTest {

    /**
     * Returns the newest log message under the tag; it throws when nothing has been logged there.
     */
    static String lastEvent(String tag) {
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void bothSettingsControlsOpenTheAccessibilitySettingsAndCancelOnlyCloses() {
        // A fresh prompt is built for each control, because a click finishes the prompt it is on.
        for (int control : new int[] {R.id.iv_access_settings, R.id.btn_access_settings}) {
            AccessibilitySettingActivity prompt = Robolectric.setupActivity(AccessibilitySettingActivity.class);
            prompt.findViewById(control).performClick();
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(prompt).getNextStartedActivity().getAction());
            assertTrue(prompt.isFinishing());
            assertEquals("noroot_dialog_ok", lastEvent("umeng"));
            assertEquals("noroot_dialog_ok", lastEvent("stats"));
        }
        AccessibilitySettingActivity prompt = Robolectric.setupActivity(AccessibilitySettingActivity.class);
        prompt.findViewById(R.id.btn_access_cancel).performClick();
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertTrue(prompt.isFinishing());
        assertEquals("noroot_dialog_cancel", lastEvent("umeng"));
        assertEquals("noroot_dialog_cancel", lastEvent("stats"));
    }
}
