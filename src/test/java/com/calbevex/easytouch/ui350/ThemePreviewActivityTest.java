/*
 * Robolectric tests that drive the theme preview screen through download and install, resume,
 * failure, share and a missing theme, against the local portal server. Each test opens the
 * activity from an intent carrying a theme bean and push-message extras, clicks its views, then
 * polls with Screens.idleUntil until the button label or the shown texts change. A download runs
 * only when the test passes the intent from Screens.nextDownload to Screens.download. Server
 * effects are checked in PortalServer.received, and installed or applied state through
 * ResourceUtils.
 */
package com.calbevex.easytouch.ui350;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbevex.common.download.DownloadService;
import com.calbevex.common.download.exception.NetworkException;
import com.calbevex.common.download.exception.ServerException;
import com.calbevex.common.download.store.ProgressStore;
import com.calbevex.easytouch.Screens;
import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.bean.ThemeBean;
import com.calbevex.easytouch.holo.helper.ResourceUtils;
import com.example.portal.PortalServer;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThemePreviewActivityTest {
    /**
     * Resolved against the working directory; PortalServer serves the same file for
     * /theme/forest_2.zip, so its bytes are exactly what a download receives.
     */
    static final File FOREST_ZIP = new File("stubs/data/theme/forest_2.zip");

    @Before
    public void setUp() throws Exception {
        // Returns at once if the server already runs, so calling it before every test costs
        // nothing; it needs the proxy system properties.
        PortalServer.ensureStarted();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A fresh bean on each call, so a test may change a field without touching other tests;
     * version 2 and downloadUrl match the served forest_2.zip.
     */
    static ThemeBean forest() {
        ThemeBean theme = new ThemeBean();
        theme.themeId = "forest";
        theme.name = "Forest";
        theme.version = 2;
        theme.status = 2;
        theme.author = "EasyTouch";
        theme.downloadUrl = "http://portal.example/theme/forest_2.zip";
        theme.iconUrl = "http://portal.example/theme/forest_icon.png";
        theme.panelUrl = "http://portal.example/theme/panel.png";
        theme.backgroundUrl = "http://portal.example/theme/forest_cover.png";
        return theme;
    }

    static ThemePreviewActivity open(ThemeBean theme) {
        // The message id m7 comes back in the download report that the first test waits for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemePreviewActivity.class)
                .putExtra("themeBean", theme).putExtra("pushTheme_flag", true).putExtra("pushTheme", "forest")
                .putExtra("messageid", "m7");
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
    }

    /**
     * The download button's label carries the theme state, such as "Download", "Installed" or
     * "Using".
     */
    static String button(ThemePreviewActivity preview) {
        return ((TextView) preview.findViewById(R.id.tv_download)).getText().toString();
    }

    /**
     * Needs an exact match against a text in this activity's window.
     */
    static boolean shows(ThemePreviewActivity preview, String text) {
        return Screens.texts(preview.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void downloadsInstallsAndAppliesTheTheme() {
        ThemePreviewActivity preview = open(forest());
        assertTrue(shows(preview, "Forest") && shows(preview, "Author:EasyTouch"));
        // Waits until the image from panelUrl has been loaded into the panel.
        Screens.idleUntil(() -> ((ImageView) preview.findViewById(R.id.img_panel)).getDrawable() != null);

        preview.findViewById(R.id.tv_download).performClick();
        // The progress bar must show right after the click, before the download has run.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.pb_theme).getVisibility());
        Screens.download(Screens.nextDownload());
        Screens.idleUntil(() -> "Installed".equals(button(preview)));
        assertTrue(ResourceUtils.hasThemeConfig(ResourceUtils.getThemeDir(), "forest", "strings.xml"));
        // Both requests are polled for, since they may reach the server only after the install.
        Screens.idleUntil(() -> PortalServer.received.contains("/php/PushMessageStats.php?msgid=m7&event=download&pkg="
                + preview.getPackageName()) && PortalServer.received.contains("/php/UploadThemes.php?pkg="
                + preview.getPackageName() + "&themes=forest"));

        // On an installed theme the same button applies it instead of downloading.
        preview.findViewById(R.id.tv_download).performClick();
        Screens.idleUntil(() -> "Using".equals(button(preview)));
        assertEquals("forest", ResourceUtils.getUsingTheme());

        preview.findViewById(R.id.img_close).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPartlyDownloadedThemeResumesFromItsTempFile() throws Exception {
        byte[] zip = Files.readAllBytes(FOREST_ZIP.toPath());
        // The zip path comes from DownloadService by theme id and version; the partial file lies
        // beside it with ".tmp" added.
        String zipPath = DownloadService.getFilePath(ResourceUtils.getThemeDir(), "forest", 2);
        new File(zipPath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(zipPath + ".tmp")) {
            out.write(zip, 0, zip.length / 2);
        }
        // The total length is stored under the task key, so the activity can show the half file as
        // progress.
        ProgressStore.getInstance(RuntimeEnvironment.getApplication()).put(DownloadService.getTaskKey("forest", 2), zip.length);

        ThemePreviewActivity preview = open(forest());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_download_continue).getVisibility());
        // The tolerance of 1 accepts 48 to 50, since half of the zip, rounded down, can come just
        // under 50 percent.
        assertEquals(49, ((ProgressBar) preview.findViewById(R.id.pb_theme)).getProgress(), 1);

        preview.findViewById(R.id.iv_download_continue).performClick();
        Screens.download(Screens.nextDownload());
        Screens.idleUntil(() -> "Installed".equals(button(preview)));
        // The finished file must equal the whole served zip, so the rest has to be appended after
        // the half already written.
        assertArrayEquals(zip, Files.readAllBytes(new File(zipPath).toPath()));
    }

    @Test
    public void aFailedDownloadShowsItsCauseAndOffersTheDownloadAgain() {
        ThemeBean missing = forest();
        // No such file lies under stubs/data, so the server answers 404.
        missing.downloadUrl = "http://portal.example/theme/missing_2.zip";
        ThemePreviewActivity preview = open(missing);
        preview.findViewById(R.id.tv_download).performClick();
        Screens.download(Screens.nextDownload());
        Screens.idleUntil(() -> shows(preview, "The server failed to send Forest"));
        assertEquals("Download", button(preview));

        // Each row pairs the exception class sent in a fail broadcast with the text the screen is
        // expected to show.
        Object[][] causes = {
            {SocketTimeoutException.class, "Downloading Forest timed out"},
            {NetworkException.class, "Network error, please try again"},
            {FileNotFoundException.class, "Forest was not found"},
            {ConnectException.class, "Forest could not be downloaded"}};
        for (Object[] cause : causes) {
            preview.sendBroadcast(new Intent("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL")
                    .putExtra("theme", forest()).putExtra("exception", (Class<?>) cause[0]));
            Screens.idleUntil(() -> shows(preview, (String) cause[1]));
        }
    }

    @Test
    public void shareNeedsTheNetworkThenOpensFacebooksDialog() {
        ThemePreviewActivity preview = open(forest());
        ConnectivityManager connectivity = (ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored after the offline click.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        preview.findViewById(R.id.ll_share).performClick();
        Screens.idleUntil(() -> shows(preview, "No network connection"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With a network and the INTERNET permission, sharing must start FacebookActivity next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        preview.findViewById(R.id.ll_share).performClick();
        Intent started = shadowOf(preview).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aPreviewWithoutAThemeClosesItself() {
        // Built without extras and only created; the activity must finish itself from onCreate.
        ActivityController<ThemePreviewActivity> controller = Robolectric.buildActivity(ThemePreviewActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
