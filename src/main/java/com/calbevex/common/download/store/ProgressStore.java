/*
 * Process-wide singleton over the "download_progress" preferences. It maps a task key to the
 * expected file size; DownloadService writes the size once it is known and removes it after the
 * zip is in place.
 */
package com.calbevex.common.download.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The total size of each unfinished download, so that a paused one can show how far it got.
 */
public final class ProgressStore {
    private static ProgressStore instance;
    private final SharedPreferences prefs;

    private ProgressStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("download_progress", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each create an instance. It keeps the application
     * context, so the singleton holds no activity.
     */
    public static synchronized ProgressStore getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressStore(context);
        }
        return instance;
    }

    public Long get(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void put(String key, long totalSize) {
        prefs.edit().putLong(key, totalSize).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
