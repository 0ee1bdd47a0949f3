package com.calbevex.common.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running downloads, under {@link DownloadService#getTaskKey}.
 */
public final class DownloadTasks {
    public static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
}
