/*
 * Builds absolute directory paths under the external storage root once, when the class is first
 * initialized, and exposes them as constants ending in File.separator so a file name can be
 * appended directly. Java runs field initializers and the static block in source order, so baseDir
 * is set before the block derives the rest from it.
 */
package app;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "lordanor" + File.separator;


    public static final String baseDir = rootDir + "wkb" + File.separator;


    public static final String resourcesDir;


    public static final String workspaceDir;
    public static final String workspaceImagesDir;

    public static final String muxInfoDir;
    static{
        String imagesDir = baseDir + "images" + File.separator;
        String cacheImagesDir = baseDir + "cache_images" + File.separator;
        String ssImagesDir = baseDir + "ss_images" + File.separator;
        resourcesDir = baseDir + "resources" + File.separator;
        String dbDir = baseDir + "db" + File.separator;
        workspaceDir = baseDir + "workspace" + File.separator;
        // Yields the same string as workspaceDir followed by images and a separator.
        workspaceImagesDir = baseDir +"workspace"+ File.separator +"images" +File.separator;
        String videoeditDir = baseDir+"workspace"+File.separator+"videoedit"+ File.separator;
        muxInfoDir = baseDir + "muxinfo" + File.separator;
    }
}
