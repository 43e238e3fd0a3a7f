package com.bravotec.util;

import android.os.Environment;

public class Storage {

    /**
     * True when the primary external storage is mounted read-write.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
