/*
 * Reports whether external storage is mounted for reading and writing. A read-only mount has a
 * different state string, so it gives false.
 */
package com.calbevex.easytouch.holo.util;

import android.os.Environment;

public class StorageUtils {

    private static final String TAG = StorageUtils.class.getSimpleName();


    public static boolean isExternalStorageMounted(){
        String state = Environment.getExternalStorageState();
        if(!state.equals(Environment.MEDIA_MOUNTED)){
            return false;
        }else {
            return true;
        }
    }
}
