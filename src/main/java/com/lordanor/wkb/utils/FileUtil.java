package com.lordanor.wkb.utils;

import com.lordanor.wkb.util.FileUtils2;
import com.lordanor.wkb.util.FileUtils3;

/**
 * File helpers under the names the older screens use (see util.FileUtils3).
 */
public class FileUtil {

    public static boolean checkFileExists2(String path) {
        return FileUtils3.fileExists(path);
    }

    public static boolean checkFilePathExists(String path) {
        return FileUtils3.fileExists(path);
    }

    public static void copyFile(String from, String to) {
        FileUtils3.copyFile(from, to);
    }

    public static void deleteSDCardDirectory(String path) {
        FileUtils2.deleteDirectory(path);
    }
}
