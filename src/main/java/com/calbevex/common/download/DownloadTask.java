package com.calbevex.common.download;

/**
 * A running download.
 */
public class DownloadTask {
    /** Percent done. */
    public volatile int progress;
}
