/*
 * Builds storage directory paths under the external storage directory once, at class load, and
 * keeps one static map of shared settings; each path ends in a separator so names can be appended
 * directly.
 */
package org.nordaza.android.library;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class Config {
    public static final  String BASE_PATH = Environment.getExternalStorageDirectory()+ File.separator +"examplevendor"+ File.separator;
    public static final String APP_PATH = "wkb";
    public static final String APP_IMAGES_PATH = "images";
    public static final String APP_IMAGES_CACHE = "cache_images";

    public static final String DEFAULT_APP_BASE =BASE_PATH +APP_PATH+File.separator;
    /**
     * Nests as BASE_PATH, then wkb, then images, each part followed by File.separator.
     */
    public static final String DEFAULT_SAVE_IMAGE_PATH =DEFAULT_APP_BASE + APP_IMAGES_PATH+ File.separator;
    public static final String DEFAULT_SAVE_IMAGE_CACHE =DEFAULT_APP_BASE + APP_IMAGES_CACHE+ File.separator;


    /**画板信息 */
    public static String CANVAS_CONFIG = "CANVAS_CONFIG";

    public static HashMap<String,Object> configs = new HashMap<String,Object>();
}
