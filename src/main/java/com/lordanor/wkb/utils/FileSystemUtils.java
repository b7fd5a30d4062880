/*
 * Reports total and free bytes for external storage and for the system root partition, using
 * StatFs on each directory.
 */
package com.lordanor.wkb.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileSystemUtils {

    /**
     * Returns 0 when external storage is not mounted, so 0 means either unmounted or empty.
     */
    public static long getSDCardSize() {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return 0;
        }

        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());

        return sf.getTotalBytes();
    }

    /**
     * Free bytes here are those StatFs reports as available to applications, which can be less
     * than all free blocks.
     */
    public static long getSDCardAvailableSize() {
        String sdStatus = Environment.getExternalStorageState();
        long availableBlocks = 0;
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return availableBlocks;
        }

        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());

        return sf.getAvailableBytes();
    }

    /**
     * Measures the partition holding Environment.getRootDirectory(), not app or external storage.
     */
    public static long getSystemSize() {
        File root = Environment.getRootDirectory();
        StatFs sf = new StatFs(root.getPath());

        return sf.getTotalBytes();
    }

    public static long getSystemAvailableSize() {
        File root = Environment.getRootDirectory();
        StatFs sf = new StatFs(root.getPath());

        return sf.getAvailableBytes();
    }
}
