/*
 * Robolectric tests of the theme shop list against the local portal server, whose theme list gives
 * two cards, ocean first and forest second. Setup opens the shop and waits for both cards; each
 * test then clicks a card or its download button, runs a download through Screens, and polls until
 * the card's button label reaches the expected state.
 */
package com.calbevex.easytouch.ui350;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calbevex.common.download.DownloadService;
import com.calbevex.common.download.DownloadTask;
import com.calbevex.common.download.DownloadTasks;
import com.calbevex.easytouch.Screens;
import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.bean.ThemeBean;
import com.calbevex.easytouch.holo.helper.ResourceUtils;
import com.example.portal.PortalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeShopActivityTest {
    /**
     * Set in openShop before each test and used by card and button.
     */
    ThemeShopActivity shop;
    RecyclerView list;

    @Before
    public void openShop() throws Exception {
        PortalServer.ensureStarted();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shop = Robolectric.setupActivity(ThemeShopActivity.class);
        list = (RecyclerView) shop.findViewById(R.id.rv_themes);
        // Waits for both served themes to be bound before any test looks up a card.
        Screens.idleUntil(() -> list.getChildCount() == 2);
    }

    View card(int position) {
        // findViewHolderForAdapterPosition gives null for a card not laid out, so position must be
        // 0 or 1.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    String button(int position) {
        return ((TextView) card(position).findViewById(R.id.btn_txt)).getText().toString();
    }

    @Test
    public void cardOpensPreviewAndItsButtonBuysInstallsAndApplies() {
        card(0).performClick();
        Intent preview = shadowOf(shop).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("ocean", ((ThemeBean) preview.getSerializableExtra("themeBean")).themeId);

        // "Free" is expected before the theme is downloaded.
        assertEquals("Free", button(0));
        card(0).findViewById(R.id.theme_download).performClick();
        Screens.download(Screens.nextDownload());
        Screens.idleUntil(() -> "Installed".equals(button(0)));

        card(0).findViewById(R.id.theme_download).performClick();
        Screens.idleUntil(() -> "ocean".equals(ResourceUtils.getUsingTheme()));
        // Once applied, the card shows a background on the label and no text.
        Screens.idleUntil(() -> card(0).findViewById(R.id.btn_txt).getBackground() != null);
        assertEquals("", button(0));
    }

    @Test
    public void eachCardShowsItsThemesStateOnThisDevice() {
        // forest 2 is served; version 1 of it is installed, so it offers the update
        ThemeBean forest = shop.themes.get(1);
        card(1).findViewById(R.id.theme_download).performClick();
        // Lowered while the download runs, so forest is installed as version 1.
        forest.version = 1;
        Screens.download(Screens.nextDownload().putExtra("version", 1)
                .putExtra("url", "http://portal.example/theme/forest_2.zip"));
        Screens.idleUntil(() -> "Installed".equals(button(1)));
        forest.version = 2;
        // Back at version 2 the card compares it with the installed version 1 and shows "Update".
        shop.refreshThemes();
        Screens.idleUntil(() -> "Update".equals(button(1)));

        // A task under ocean's key makes its card show progress instead of the label.
        DownloadTasks.tasks.put(DownloadService.getTaskKey("ocean", 1), new DownloadTask());
        try {
            shop.refreshThemes();
            Screens.idleUntil(() -> card(0).findViewById(R.id.pb_theme).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, card(0).findViewById(R.id.btn_txt).getVisibility());
        } finally {
            // The task map is static and shared by every test, so it is emptied even when an
            // assertion fails.
            DownloadTasks.tasks.clear();
        }
    }
}
