/*
 * Queues video record ids and uploads them one at a time. Ids arrive in the "videos" long-array
 * extra through both binding and starting, and upload adds them to the queue and starts doUpload
 * when no chain is running. doUpload sends the next pending record through an UploadTask. The
 * shared listener reports the result to the binder and calls doUpload again, so uploads chain
 * until the queue is empty or the user is logged out, and then the service stops itself.
 */
package com.lordanor.wkb.testlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.upload.OssUploader;
import com.lordanor.wkb.upload.UploadParams;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.DeviceUtils;
import app.config.ServerConfig;
import com.lordanor.wkb.util.FileUtils3;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class UplaodService extends Service {

    private AtomicBoolean running;
    private Queue<Long> videos;
    /**
     * Id of the record in flight; every listener callback reports against it, so it is set before
     * the task starts.
     */
    private Long current;
    private UploadBinder binder;

    /**
     * Error and success both advance the queue, so one failed file does not stall the rest.
     */
    private OssUploader.UploadListener2 uploadListener = new OssUploader.UploadListener2() {
        @Override
        public void onError(String message) {
            binder.onError(current);
            BaseApplication.showToast(message);
            doUpload();
        }

        @Override
        public void onProgress(long progress, long total) {
            binder.onProgress(current, progress, total);
        }

        @Override
        public void onSuccess(String responseBody) {
            binder.onSuccess(current);
            doUpload();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        upload(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = new AtomicBoolean(false);
        videos = new LinkedBlockingQueue<>();
        binder = new UploadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        upload(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Without a logged-in user the remaining queue is left untouched and the service stops.
     */
    private void doUpload() {
        if (!BaseApplication.getLoginUserBean().isLogin()) {
            running.set(false);
            this.stopSelf();
            return;
        }

        if (!videos.isEmpty()) {
            running.set(true);
            Long nextId = videos.poll();
            if (nextId == null) {
                doUpload();
                return;
            }
            WeikeBean video = WeikeBeanDaoHelper.getInstance().getDataById(nextId);
            // Only records whose isUploaded value is "0" are sent; others are skipped and the next
            // id is tried.
            if (!"0".equals(video.isUploaded())) {
                doUpload();
                return;
            }
            current = nextId;
            String file = AppConfig.wkbDir + video.getFile_name() + ".mp4";

            UploadTask task = new UploadTask();
            UploadParams params = new UploadParams();
            params.filePath = file;
            // The file's MD5 is the record id, which UploadTask also uses in the stored object's
            // name.
            params.recordId = FileUtils3.getFileMd5(new File(params.filePath));
            params.bucket = DeviceUtils.getBucketName();
            params.prefix = DeviceUtils.getPrefix();
            params.callbackUrl = ServerConfig.getCurrentBaseUrl() + DeviceUtils.getCallbackPath();

            LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
            if (DeviceUtils.isPlatformTwo()) {
                // String.format expands only % specifiers, so the ${...} placeholders stay in the
                // text as written.
                params.callbackBody = String.format("filename=${object}&size=${size}&mimeType=${mimeType}&height=${imageInfo.height}&width=${imageInfo.width}&format=${imageInfo.format}&md5=${etag}&userid=%s&schid=%s&thumbtime=%s", loginUserBean.getUserid(), loginUserBean.getSchid(), 59);
            } else {
                params.callbackBody = String.format("filename=${object}&size=${size}&mimeType=${mimeType}&height=${imageInfo.height}&width=${imageInfo.width}&format=${imageInfo.format}&md5=${etag}&userid=%s&thumbnail=%s&codename=%s&duration=%d&videoWidth=%s&videoHeight=%s", loginUserBean.getUserid(), "", "h264", 0, 0, 0);
            }
            task.upload(params, video, uploadListener);
        } else {
            running.set(false);
            this.stopSelf();
        }
    }

    /**
     * Ids already queued are not added twice: sending [5, 7] while 5 waits adds only 7.
     */
    private void upload(Intent intent) {
        if (intent == null) {
            return;
        }
        long[] videoIds = intent.getLongArrayExtra("videos");
        if (videoIds == null) {
            return;
        }
        for (int i = 0; i < videoIds.length; i++) {
            if (!videos.contains(videoIds[i])) {
                videos.add(videoIds[i]);
            }
        }
        // A chain already running picks the new ids up on its next doUpload.
        if (!running.get()) {
            doUpload();
        }
    }

}
