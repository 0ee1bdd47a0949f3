/*
 * Loads the theme list from the server on a background thread, fills ThemeBean objects by
 * reflection and shows them in a two-column grid. The server's own status is kept apart in
 * serverStatus. refreshThemes rewrites each shown status from the device: a running download task,
 * installed files, the installed version and the theme in use. Download and purchase broadcasts
 * trigger refreshes, with a finished download unzipped off the main thread first. Applying a theme
 * arrives as handler message 10005.
 */
package com.calbevex.easytouch.ui350;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.b.a.a.h;
import com.calbevex.common.download.DownloadService;
import com.calbevex.common.download.DownloadTasks;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.adapter350.ThemeShowAdapter;
import com.calbevex.easytouch.holo.bean.ThemeBean;
import com.calbevex.easytouch.holo.helper.ResourceUtils;
import com.calbevex.easytouch.holo.settings.AppSettings;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The theme shop: the server's themes as cards, each in its state on this device. A card opens
 * the preview; its button buys, downloads or applies the theme (ThemeShowAdapter).
 */
public class ThemeShopActivity extends BaseActivity {
    private static final String TAG = ThemeShopActivity.class.getSimpleName();
    static final String THEME_LIST_URL = "http://portal.example/theme/list.json";

    /**
     * Passed to the adapter; only the main thread adds to it or changes its statuses.
     */
    final ArrayList<ThemeBean> themes = new ArrayList<ThemeBean>();
    /** The status that the server gives each theme: 1 free, 2 bought. */
    private final Map<String, Integer> serverStatus = new HashMap<String, Integer>();
    ThemeShowAdapter adapter;

    /**
     * Created with the activity on the main thread, so handleMessage and every posted Runnable run
     * there; the background threads use it to reach the UI.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10005) {
                // While the floating service runs, it gets the theme id by broadcast; otherwise
                // the id is only saved as the theme in use.
                if (AppSettings.isServiceRunning()) {
                    Intent intent = new Intent(EasyTouchService.THEME_CHANGED_ACTION);
                    intent.putExtra("changetype", 0);
                    intent.putExtra("theme", (String) msg.obj);
                    sendBroadcast(intent);
                } else {
                    ResourceUtils.useTheme((String) msg.obj);
                }
                refreshThemes();
            }
        }
    };

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fail and success paths use this ThemeBean, so those broadcasts must carry it
            // under "theme".
            final ThemeBean theme = (ThemeBean) intent.getSerializableExtra("theme");
            String action = intent.getAction();
            if ("com.calbevex.easytouch.holo.ACTION_THEME_DOWNLOAD_PROGRESS".equals(action)) {
                // Progress only redraws the cards; statuses are recomputed on fail, success or
                // resume.
                adapter.notifyDataSetChanged();
            } else if ("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL".equals(action)) {
                Toast.makeText(context, getString(R.string.toast_theme_download_fail, theme.name),
                        Toast.LENGTH_SHORT).show();
                refreshThemes();
            } else {
                // Success or purchase: the zip is read and extracted on a new thread, skipped when
                // this version or a newer one is already installed, and the refresh is posted back
                // to the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        if (!ResourceUtils.isThemeExtracted(ThemeShopActivity.this, theme)) {
                            ResourceUtils.extractTheme(ThemeShopActivity.this, theme);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshThemes();
                            }
                        });
                    }
                }.start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_shop);
        // Creates the theme folder before anything looks for installed files.
        ResourceUtils.init(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_themes);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        Intent intent = getIntent();
        adapter = new ThemeShowAdapter(this, themes, intent.getBooleanExtra("pushtheme_flag", false),
                intent.getStringExtra("pushtheme_name"), intent.getStringExtra("messageid"), handler);
        list.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS");
        filter.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC");
        filter.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL");
        filter.addAction("com.calbevex.easytouch.holo.ACTION_THEME_DOWNLOAD_PROGRESS");
        // Registered here and unregistered in onDestroy, so broadcasts still arrive while the shop
        // is in the background.
        registerReceiver(downloadReceiver, filter);
        loadThemes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes statuses each time the shop comes back to the front.
        refreshThemes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    private void loadThemes() {
        new Thread() {
            @Override
            public void run() {
                try {
                    h http = new h();
                    http.init();
                    // The response must be a JSON array of theme objects. Any network or parse
                    // error falls to the catch, which shows a toast instead.
                    final JSONArray list = new JSONArray(http.request(THEME_LIST_URL, null));
                    final ArrayList<ThemeBean> loaded = new ArrayList<ThemeBean>();
                    for (int i = 0; i < list.length(); i++) {
                        loaded.add(parseTheme(list.getJSONObject(i)));
                    }
                    // The parsed list is handed to the main thread, so themes and serverStatus are
                    // touched only there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ThemeBean theme : loaded) {
                                // Saved before refreshThemes overwrites status, because it is the
                                // value shown for themes with no files on the device.
                                serverStatus.put(theme.themeId, theme.status);
                            }
                            themes.addAll(loaded);
                            refreshThemes();
                        }
                    });
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ThemeShopActivity.this, R.string.error_network_not_available,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    /** The list entry's fields under the names of ThemeBean's fields. */
    static ThemeBean parseTheme(JSONObject json) throws Exception {
        ThemeBean theme = new ThemeBean();
        // Reads only public fields, by name: {"themeId":"a1","version":3} sets themeId to "a1" and
        // version to 3, and keys with no matching field are ignored. int fields use getInt and
        // every other field getString.
        for (Field field : ThemeBean.class.getFields()) {
            if (json.has(field.getName())) {
                field.set(theme, field.getType() == int.class ? json.getInt(field.getName())
                        : json.getString(field.getName()));
            }
        }
        return theme;
    }

    /** Sets each theme's status from what is on this device, and shows it. */
    void refreshThemes() {
        // Order of checks: a running download wins. Next, a theme without files takes the server's
        // status, and files older than this version mean an update. Last, an installed theme is
        // marked in use or installed.
        String using = ResourceUtils.getUsingTheme();
        for (ThemeBean theme : themes) {
            if (DownloadTasks.tasks.containsKey(DownloadService.getTaskKey(theme.themeId, theme.version))) {
                theme.status = 6;
            } else if (!ResourceUtils.hasThemeConfig(ResourceUtils.getThemeDir(), theme.themeId, "strings.xml")) {
                // A theme the server lists as 1 (free) with no strings.xml on disk shows as 1.
                theme.status = serverStatus.get(theme.themeId);
            } else if (!ResourceUtils.isThemeExtracted(this, theme)) {
                theme.status = 4;
            } else {
                theme.status = theme.themeId.equals(using) ? 5 : 3;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
