/*
 * Runs each theme download on its own thread and writes it to a ".tmp" file beside the target zip,
 * resuming from that file's length with an HTTP Range request. onStartCommand puts a DownloadTask
 * in the shared DownloadTasks map before the thread starts, and the thread writes the expected
 * total to ProgressStore. As bytes arrive it updates task.progress, then renames the temp file to
 * the zip. On success or failure the key leaves the map, so the shop stops treating the theme as
 * downloading.
 */
package com.calbevex.common.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calbevex.common.download.exception.NetworkException;
import com.calbevex.common.download.exception.ServerException;
import com.calbevex.common.download.store.ProgressStore;
import com.calbevex.easytouch.holo.util.NetworkChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a theme zip to {@link #getFilePath} through a ".tmp" file, going on from where a
 * paused download stopped. It sends the progress intent (extra "progress", percent) as the
 * percentage grows, then the success intent, or the fail intent with the extra "exception": the
 * class of what went wrong.
 */
public class DownloadService extends Service {

    /**
     * download() reads each of these extras back; the three intents ride as Parcelables and are
     * broadcast later, so the caller sets their actions and extras.
     */
    public static Intent createIntent(Context context, String url, String dir, String id, Intent successIntent,
            Intent failIntent, Intent progressIntent, int version) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("dir", dir);
        intent.putExtra("id", id);
        intent.putExtra("version", version);
        intent.putExtra("success", successIntent);
        intent.putExtra("fail", failIntent);
        intent.putExtra("progress", progressIntent);
        return intent;
    }

    /**
     * One key serves the task map, ProgressStore and the file name: id "abc" with version 3 gives
     * "abc_3".
     */
    public static String getTaskKey(String id, int version) {
        return id + "_" + version;
    }

    /**
     * With dir "/t", id "abc" and version 3, the zip is "/t/abc_3.zip" and its temp file is
     * "/t/abc_3.zip.tmp".
     */
    public static String getFilePath(String dir, String id, int version) {
        return new File(dir, getTaskKey(id, version) + ".zip").getPath();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final String key = getTaskKey(intent.getStringExtra("id"), intent.getIntExtra("version", 0));
        // A key already in the map means that download is running, so the new start is dropped.
        // The task goes in before the thread starts, so refreshThemes sees the theme as
        // downloading at once.
        if (!DownloadTasks.tasks.containsKey(key)) {
            final DownloadTask task = new DownloadTask();
            DownloadTasks.tasks.put(key, task);
            new Thread() {
                @Override
                public void run() {
                    download(intent, key, task);
                }
            }.start();
        }
        // The .tmp file, not a service restart, is what lets a later start carry on.
        return START_NOT_STICKY;
    }

    void download(Intent intent, String key, DownloadTask task) {
        Intent progressIntent = intent.getParcelableExtra("progress");
        try {
            if (!NetworkChecker.isNetworkAvailable(this)) {
                throw new NetworkException();
            }
            String path = getFilePath(intent.getStringExtra("dir"), intent.getStringExtra("id"),
                    intent.getIntExtra("version", 0));
            File tempFile = new File(path + ".tmp");
            tempFile.getParentFile().mkdirs();
            // Bytes kept from an earlier attempt; File.length gives 0 when there is no temp file.
            long done = tempFile.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra("url")).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Asks only for the rest: 40000 bytes kept sends "bytes=40000-".
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                throw new ServerException(status);
            }
            // A 200 means the server ignored the Range and sends the whole file, so counting
            // restarts at 0 and the stream below overwrites instead of appending.
            if (status == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            // A 206 length covers only the remaining part, so the kept bytes are added: 40000 kept
            // plus 60000 sent gives 100000.
            long total = done + connection.getContentLength();
            ProgressStore.getInstance(this).put(key, total);
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(tempFile, done > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Percent of the whole file: 50000 of 100000 gives 50. A broadcast goes out
                    // only when this integer changes.
                    int percent = (int) (done * 100 / total);
                    if (percent != task.progress) {
                        task.progress = percent;
                        sendBroadcast(new Intent(progressIntent).putExtra("progress", percent));
                    }
                }
            } finally {
                connection.disconnect();
            }
            // The stored total is removed only after the rename. A failed rename therefore leaves
            // the .tmp file and its total for a later resume.
            File zip = new File(path);
            zip.delete();
            if (!tempFile.renameTo(zip)) {
                throw new IOException("cannot rename " + tempFile);
            }
            ProgressStore.getInstance(this).remove(key);
            DownloadTasks.tasks.remove(key);
            sendBroadcast((Intent) intent.getParcelableExtra("success"));
        } catch (Exception e) {
            DownloadTasks.tasks.remove(key);
            Intent failIntent = intent.getParcelableExtra("fail");
            failIntent.putExtra("exception", e.getClass());
            sendBroadcast(failIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
