package com.lordanor.wkb.hbtestlib.utils;

import java.io.File;

/**
 * Size of a file, or of all files under a folder, in the unit asked for.
 */
public class FileSizeUtil {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * @param sizeType one of SIZETYPE_B, SIZETYPE_KB, SIZETYPE_MB, SIZETYPE_GB
     * @return the size with two decimals; 0 for a path that does not exist
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long bytes = getSize(new File(filePath));
        double size;
        switch (sizeType) {
            case SIZETYPE_KB:
                size = bytes / 1024d;
                break;
            case SIZETYPE_MB:
                size = bytes / 1048576d;
                break;
            case SIZETYPE_GB:
                size = bytes / 1073741824d;
                break;
            default:
                size = bytes;
                break;
        }
        return Math.round(size * 100) / 100d;
    }

    private static long getSize(File file) {
        if (file.isDirectory()) {
            long total = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    total += getSize(child);
                }
            }
            return total;
        }
        return file.length();
    }
}
