/*
 * Starts or binds the upload service and passes it the database ids of the videos to upload, as a
 * long array under the extra "videos". bind collects every video returned by queryUnreviewed("0")
 * and binds with BIND_AUTO_CREATE. start sends a single video through startService, so that
 * service runs independently of any binding. unbind must receive the same ServiceConnection that
 * was given to bind.
 */
package com.lordanor.wkb.hbtestlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.hbtestlib.service.HBUplaodService;

import java.util.ArrayList;
import java.util.List;

public class HBUploadUtil {
    private HBUploadUtil() {

    }

    public static final HBUploadUtil getInstance() {
        return UploadUtilHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    private static class UploadUtilHolder {
        private static final HBUploadUtil INSTANCE = new HBUploadUtil();
    }

    /**
     * 绑定上传
     */
    public void bind(Activity activity, ServiceConnection connection) {
        List<WeikeBean> videoList = WeikeBeanDaoHelper.getInstance().queryUnreviewed("0");//获取所有未审核视频
        // An empty query result still binds the service, with a zero-length array.
        long[] videoLongArray = new long[videoList.size()];
        for (int i = 0; i < videoList.size(); i++) {
            videoLongArray[i] = videoList.get(i).getId();
        }
        Intent intent = new Intent(activity, HBUplaodService.class);
        intent.putExtra("videos", videoLongArray);
        // BIND_AUTO_CREATE creates the service if it is not already running, so binding alone is
        // enough to start uploads.
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 直接上传视频
     */
    public void start(Activity activity, WeikeBean videoBean) {
        // Wraps the one bean so the extra has the same long-array shape that bind sends.
        List<WeikeBean> list = new ArrayList<>();
        list.add(videoBean);
        long[] videoLongArray = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            videoLongArray[i] = list.get(i).getId();
        }
        Intent intent = new Intent(activity, HBUplaodService.class);
        intent.putExtra("videos", videoLongArray);
        activity.startService(intent);
    }

    /**
     * 解绑
     */
    public void unbind(Activity activity, ServiceConnection connection) {
        // Android throws IllegalArgumentException here if this connection is not currently bound.
        activity.unbindService(connection);
    }

}
