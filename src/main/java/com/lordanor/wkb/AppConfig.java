/*
 * Builds the fixed storage paths the app uses: a directory tree under external storage rooted at
 * lordanor/wkb, plus a lesson-pack directory in internal app storage. It also holds the WeChat
 * registration app id. Every path ends with a separator, so callers can append a file name
 * directly.
 */
package com.lordanor.wkb;

import android.os.Environment;

import com.lordanor.wkb.base.BaseApplication;

import java.io.File;
import java.util.HashMap;

public class AppConfig {
    public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "lordanor" + File.separator; // SD卡根目录
    public static final String wkbDir = rootDir + "wkb" + File.separator; // 应用根目录
    public static final String cacheDir = wkbDir + "cache" + File.separator; // 缓存目录
    public static final String imagesDir = wkbDir + "images" + File.separator; // 图片目录
    public static final String cacheImagesDir = wkbDir + "cache_images" + File.separator; // 图片的缓存目录
    public static final String ssImagesDir = wkbDir + "ss_images" + File.separator; // 启动页背景图的保存目录
    public static final String resourcesDir = wkbDir + "resources" + File.separator; //内容目录
    public static final String downloadDir = wkbDir + "download" + File.separator; //下载目录
    public static final String audioDir = wkbDir + "audio" + File.separator; // 语音目录
    public static final String dbDir = wkbDir + "db" + File.separator; // 数据库目录
    public static final String workspaceDir = wkbDir + "workspace" + File.separator;
    public static final String workspaceImagesDir = wkbDir + "workspace" + File.separator + "images" + File.separator;
    public static final String workspaceVideoEditDir = wkbDir + "workspace" + File.separator + "videoedit" + File.separator;
    /**
     * Holds the same path as workspaceDir.
     */
    public static final String workspaceRootDir = wkbDir + "workspace" + File.separator;
    // 应用内部存储中的课程包目录
    public static final String lessonPackDir = BaseApplication.context().getFilesDir() + File.separator + "lessonpack" + File.separator;

    static {
        new HashMap<>();
    }

    /**
     * 注册微信时需要的参数
     */
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
}
