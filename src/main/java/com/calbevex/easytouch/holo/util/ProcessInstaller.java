package com.calbevex.easytouch.holo.util;

import android.os.Environment;

public final class ProcessInstaller {

    /** Free space of the external storage, in MB. */
    public static long getAvailableStorage() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }
}
