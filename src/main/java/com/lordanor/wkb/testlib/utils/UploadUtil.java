/*
 * Hands the upload service the ids of local records returned by queryUnreviewed("0"), either by
 * binding or by starting it. Both paths pack the ids into the "videos" long-array extra that the
 * service reads. With no matching records the array is empty and the service has nothing to queue.
 */
package com.lordanor.wkb.testlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.testlib.service.UplaodService;

import java.util.List;

public class UploadUtil {

    private UploadUtil() {
    }

    private static class UploadUtilHolder {
        /**
         * Holder class: the instance is created on the first getInstance call, by class
         * initialization.
         */
        private final static UploadUtil INSTANCE = new UploadUtil();
    }

    public static final UploadUtil getInstance() {
        return UploadUtilHolder.INSTANCE;
    }

    public void bind(Activity activity, ServiceConnection sc) {
        List<WeikeBean> videos = WeikeBeanDaoHelper.getInstance().queryUnreviewed("0");
        long[] ids = new long[videos.size()];
        for (int i = 0; i < videos.size(); i++) {
            ids[i] = videos.get(i).getId();
        }
        Intent intent = new Intent(activity, UplaodService.class);
        intent.putExtra("videos", ids);
        // BIND_AUTO_CREATE creates the service if needed, and the ids reach it through onBind.
        activity.bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }

    public void start(Activity activity) {
        List<WeikeBean> videos = WeikeBeanDaoHelper.getInstance().queryUnreviewed("0");
        long[] ids = new long[videos.size()];
        for (int i = 0; i < videos.size(); i++) {
            ids[i] = videos.get(i).getId();
        }
        Intent intent = new Intent(activity, UplaodService.class);
        intent.putExtra("videos", ids);
        activity.startService(intent);
    }

    public void unbind(Activity activity, ServiceConnection sc) {
        activity.unbindService(sc);
    }
}
