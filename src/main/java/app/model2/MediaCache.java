/*
 * Copies a file into a cache directory under a fresh random name.
 */
package app.model2;

import app.editbar.FileUtils2;

import java.io.File;
import java.util.UUID;

/*
 * 媒体缓存文件管理
 *
 */
public class MediaCache {
    /**
     * Returns only the generated name, not the path; rootPath is concatenated directly, so it
     * needs its trailing separator.
     */
    public static String copyToCache(File file, String rootPath, String suffix) {
        String fileName = UUID.randomUUID().toString() + suffix;
        String filePath = rootPath + fileName;
        File cacheFile = new File(filePath);
        if (!cacheFile.exists()) {
            FileUtils2.copyFile(file, filePath);
        }

        return fileName;
    }
}
