/*
 * Maps a thumbnail source to its folder, checks whether files there exist and are fresh enough,
 * and either lists them or regenerates them. A path containing .fdp is a local document rendered
 * by ThumbLocalUtils, and anything else is a resource id fetched by ThumbNetUtils. Both generators
 * start on a new thread, so create returns before the work ends and the listener hears back later.
 * When thumbnails already exist and override is false, the listener is called at once on the
 * caller's thread.
 */
package com.lordanor.wkb.utils;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.listener.OnThumbCreatedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:
 * 获取缩略图
 * 1. 根据path拼接出缩略图存放路径区分本地和在线数据源
 * 2. 校验是否已存在缩略图
 * 3. 不存在则调用相应方法创建
 * 4. 解析并返回List<String>存放所有缩略图地址
 */
public class ThumbUtils {

    /**
     * @param path 数据源地址
     * @return 缩略图地址合集
     */
    public List<String> get(String path) {
        return get(path, -1);
    }

    /**
     * @param path       数据源地址
     * @param updateTime 更新时间
     * @return 缩略图地址合集
     */
    public List<String> get(String path, long updateTime) {
        // Stays null when no fresh thumbnails exist or the path is not a directory, so callers
        // must handle null.
        List<String> pathList = null;
        // 校验缩略图是否存在
        boolean exists = check(path, updateTime);
        if (exists) {
            String basePath = getBasePath(path);
            File file = new File(basePath);
            if (file.isDirectory()) {
                pathList = new ArrayList<>();
                File[] files = file.listFiles();
                if (null != files) {
                    int length = files.length;
                    for (int i = 0; i < length; i++) {
                        // Names are rebuilt from the file count rather than read from disk, which
                        // assumes the generators wrote 0.gnp up to count - 1. Example: four files
                        // give 0.gnp through 3.gnp.
                        pathList.add(basePath + File.separator + i + ".gnp");
                    }
                }
            }
        }
        return pathList;
    }

    public void create(String path, boolean override) {
        create(path, null, -1, override);
    }

    public void create(String path, OnThumbCreatedListener listener, long updateTime) {
        create(path, listener, updateTime, false);
    }

    public void create(String path, OnThumbCreatedListener listener) {
        create(path, listener, -1, false);
    }

    /**
     * @param path       数据源地址
     * @param updateTime 更新时间
     * @param override   为true时即使已存在也重新生成
     */
    public void create(final String path, final OnThumbCreatedListener listener, long updateTime, boolean override) {
        // An updateTime of -1 skips the freshness test, and override true regenerates even when
        // check passes.
        boolean exists = check(path, updateTime);
        //如果已经存在缩略图，不用生成
        if (exists && !override) {
            if (null != listener) listener.onCreated(true, "已创建");
        } else {
            if (path.contains(".fdp")) {
                localThumb(path, listener);
            } else {
                netThumb(path, listener);
            }
        }
    }

    /**
     * 生成本地缩略图
     */
    private void localThumb(final String path, final OnThumbCreatedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThumbLocalUtils thumbLocal = new ThumbLocalUtils();
                thumbLocal.create(path, listener);
            }
        }).start();
    }

    /**
     * 生成在线缩略图
     */
    private void netThumb(final String resId, final OnThumbCreatedListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThumbNetUtils thumbNet = new ThumbNetUtils();
                thumbNet.create(resId, listener);
            }
        }).start();
    }


    /**
     * @param path 数据源地址
     * @return boolean true表示已存在缩略图
     */
    private boolean check(String path, long updateTime) {
        boolean result = true;
        File basePath = new File(getBasePath(path));
        if (basePath.exists() && basePath.isDirectory()) {
            File[] files = basePath.listFiles();
            if (files.length > 0) {
                // 缩略图存在 判断最后修改时间跟本地数据源更新时间
                if (updateTime != -1) {
                    // Freshness looks only at the first listed file. Example: an updateTime of
                    // 2000 and a file modified at 1000 make check return false, so create
                    // regenerates.
                    File tempFile = files[0];
                    long fileCreateTime = tempFile.lastModified();
                    if (fileCreateTime < updateTime) {
                        result = false;
                    }
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    private String getBasePath(String path) {
        // Unlike ThumbNetUtils, the .fdp branch here also appends a trailing separator.
        return path.contains(".fdp") ? AppConfig.resourcesDir + path.substring(path.lastIndexOf(File.separator), path.lastIndexOf(".fdp")) + File.separator : AppConfig.resourcesDir + path + File.separator;
    }
}
