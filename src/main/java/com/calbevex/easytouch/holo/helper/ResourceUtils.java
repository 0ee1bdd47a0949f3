package com.calbevex.easytouch.holo.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.b.a.a.e;
import com.b.a.a.h;
import com.calbevex.common.download.DownloadService;
import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.holo.bean.ThemeBean;
import com.calbevex.easytouch.holo.util.DrawableCache;
import com.calbevex.simpletools.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The themes on this device: where they are kept, installing a downloaded zip into
 * {@code <theme dir>/<themeId>/}, the theme in use, and the records sent to the server.
 */
public class ResourceUtils {
    private static final String TAG = ResourceUtils.class.getSimpleName();
    static final String UPLOAD_URL = "http://portal.example/php/UploadThemes.php";
    private static ResourceUtils instance;

    public static synchronized ResourceUtils getInstance() {
        if (instance == null) {
            instance = new ResourceUtils();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("themes", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        new File(getThemeDir()).mkdirs();
    }

    public static String getThemeDir() {
        return new File(Environment.getExternalStorageDirectory(), "EasyTouch/themes").getPath();
    }

    public static boolean hasThemeFile(String dir, String themeId, String fileName) {
        return new File(new File(dir, themeId), fileName).isFile();
    }

    public static boolean hasThemeConfig(String dir, String themeId, String fileName) {
        return new File(new File(dir, themeId), "values/" + fileName).isFile();
    }

    /** Whether this version of the theme, or a newer one, is installed. */
    public static boolean isThemeExtracted(Context context, ThemeBean theme) {
        return hasThemeConfig(getThemeDir(), theme.themeId, "strings.xml")
                && prefs(context).getInt("version_" + theme.themeId, 0) >= theme.version;
    }

    /** Unzips the downloaded theme into its folder and records its version. */
    public static void extractTheme(Context context, ThemeBean theme) {
        context.sendBroadcast(new Intent("com.calbevex.intent.ACTION_THEME_UPZIP_START"));
        File themeDir = new File(getThemeDir(), theme.themeId);
        String zipPath = DownloadService.getFilePath(getThemeDir(), theme.themeId, theme.version);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(themeDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            prefs(context).edit().putInt("version_" + theme.themeId, theme.version).apply();
        } catch (IOException e) {
            Logger.logException(TAG, e);
        }
    }

    /** The key under which statistics name a theme. */
    public static String getStatKey(Context context) {
        return getPackageType(context) + "_theme";
    }

    /** The kind of touch panel that themes are made for: the last part of the package name. */
    public static String getPackageType(Context context) {
        String packageName = context.getPackageName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    /** The store channel that the manifest's meta-data CHANNEL names. */
    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Drops the cached drawables of the theme in use. */
    public void prepareThemeChange() {
        if (DrawableCache.cache != null) {
            DrawableCache.cache.evictAll();
        }
    }

    /** Tells the handler, with message 10005, that the theme is to be used. */
    public void applyTheme(int position, Handler handler, Activity activity, String packageType, String themeId) {
        handler.sendMessage(handler.obtainMessage(10005, position, 0, themeId));
    }

    public static void useTheme(String themeId) {
        prefs(Application.getContext()).edit().putString("using", themeId).apply();
    }

    public static String getUsingTheme() {
        return prefs(Application.getContext()).getString("using", null);
    }

    /** Records an installed theme, and whether the server knows of it. */
    public static void saveThemeRecord(Context context, String themeId, boolean uploaded) {
        prefs(context).edit().putBoolean("uploaded_" + themeId, uploaded).apply();
    }

    /** Tells the server which themes are installed here; with markUploaded, records that it knows. */
    public void uploadThemes(Context context, String[] themeIds, boolean markUploaded) throws IOException {
        h http = new h();
        http.init();
        e params = new e();
        params.a("pkg", context.getPackageName());
        params.a("themes", android.text.TextUtils.join(",", themeIds));
        http.request(UPLOAD_URL, params);
        if (markUploaded) {
            for (String themeId : themeIds) {
                saveThemeRecord(context, themeId, true);
            }
        }
    }
}
