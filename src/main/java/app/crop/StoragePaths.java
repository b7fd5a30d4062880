/*
 * Builds fixed folder paths under an inkboard folder in external storage once, when the class
 * loads. Each path ends in a separator, so file names can be appended directly.
 */
package app.crop;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class StoragePaths {

    public static final String rootDir = Environment.getExternalStorageDirectory()
            + File.separator + "inkboard" + File.separator;

    public static final String baseDir = rootDir + "" + File.separator;

    public static final String thumbnailImagesDir;

    public static final String workspaceImagesDir;

    static {
        String defaultImagesDir = baseDir + "images" + File.separator;
        thumbnailImagesDir = baseDir + "cache_images" + File.separator;
        workspaceImagesDir = baseDir + "workspace"
                + File.separator + "images" + File.separator;
        new HashMap<>();
    }
}
