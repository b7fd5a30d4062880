/*
 * Reports the bytes available to the app on the filesystem holding a path, using a StatFs captured
 * when the object is constructed.
 */
package com.lordanor.wkb.util;

import android.os.Build;
import android.os.StatFs;

/**
 * 存储状况
 */
public class StorageStats {

    private StatFs statFs;

    public StorageStats(String path) {
        statFs = new StatFs(path);
    }

    public long getAvailableSize() {
        long availableSize;
        // API 18 added getAvailableBytes. Older versions multiply block count by block size,
        // casting to long first so the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= 18) {
            availableSize = statFs.getAvailableBytes();
        } else {
            availableSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        }
        return availableSize;
    }

}
