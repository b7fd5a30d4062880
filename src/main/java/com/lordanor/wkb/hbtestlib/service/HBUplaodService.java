/*
 * Background Service that uploads recorded videos one after another. Intents passed to start or
 * bind carry a "videos" long array; new ids join the videos queue, and doUpload starts if nothing
 * is running. doUpload takes the next id whose database record is not yet uploaded, builds
 * HBParams and hands them to a fresh HBUploadTask. uploadListener reports each outcome to the
 * binder for the id in current and then calls doUpload again, so the queue drains one upload at a
 * time. The service stops itself when the queue is empty or the user is no longer logged in.
 */
package com.lordanor.wkb.hbtestlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.DeviceUtils;

import com.lordanor.wkb.util.FileUtils3;
import app.config.ServerConfig;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class HBUplaodService extends Service {
    private HBUploadBinder binder;
    /**
     * Id of the video now uploading; uploadListener uses it to tell the binder which progress bar
     * to update.
     */
    private Long current;

    /**
     * True while an upload chain is active, so a new intent only enqueues ids instead of starting
     * a second upload.
     */
    private AtomicBoolean running;
    private Queue<Long> videos;

    /**
     * Each outcome first updates the binder; error and success both then call doUpload, so a
     * failed video is passed over rather than retried.
     */
    private HBOssService.UploadListener uploadListener = new HBOssService.UploadListener() {
        @Override
        public void onError(String error) {
            binder.onError(current);
            BaseApplication.showToast(error);
            doUpload();
        }

        @Override
        public void onProgress(long currentSize, long totalSize) {
            binder.onProgress(current, currentSize, totalSize);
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
        // Binding also enqueues any ids in the intent, so a client can start uploads and get the
        // binder in one call.
        upload(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = new AtomicBoolean(false);
        videos = new LinkedBlockingQueue<>();
        binder = new HBUploadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        upload(intent);
        // The default return value lets the system restart the service with a null intent, which
        // upload ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void upload(Intent intent) {
        if (intent == null) {
            return;
        }

        long[] videoIds = intent.getLongArrayExtra("videos");
        if (videoIds == null) {
            return;
        }

        // Ids already waiting are not queued twice; for example, queue [5, 7] plus intent [7, 9]
        // gives [5, 7, 9]. The id being uploaded is no longer in the queue, so it can be added
        // again.
        for (int i = 0; i < videoIds.length; i++) {
            if (!videos.contains(videoIds[i])) {
                videos.add(videoIds[i]);
            }
        }

        if (!running.get()) {
            doUpload();
        }
    }

    private void doUpload() {
        LoginUserBean userBean = BaseApplication.getLoginUserBean();
        // Logging out ends the chain: running is cleared and the service stops even if ids remain.
        if (!userBean.isLogin()) {
            running.set(false);
            stopSelf();
            return;
        }

        if (videos.isEmpty()) {
            running.set(false);
            stopSelf();
            return;
        }

        running.set(true);
        Long videoId = videos.poll();
        // A null id, or a record whose isUploaded is not "0", moves straight on to the next id by
        // recursion, so each run of skipped ids adds stack depth.
        if (videoId == null) {
            doUpload();
            return;
        } else {
            WeikeBean videoinfo = WeikeBeanDaoHelper.getInstance().getDataById(videoId);
            if ("0".equals(videoinfo.isUploaded())) {
                current = videoId;
            } else {
                doUpload();
                return;
            }
            // The video file is expected at AppConfig.wkbDir + file name + ".mp4".
            String filepath = AppConfig.wkbDir + videoinfo.getFile_name() + ".mp4";
            HBUploadTask task = new HBUploadTask();
            final HBParams params = new HBParams();
            params.filepath = filepath;
            // The file's MD5 becomes guid, which HBUploadTask appends to basePath to form the
            // object key, so identical content maps to the same key.
            params.guid = FileUtils3.getFileMd5(new File(params.filepath));
            params.buketName = DeviceUtils.getBucketName();
            params.basePath = DeviceUtils.getPrefix();

            params.callbackUrl = ServerConfig.getTestlibUrl() + "/common/upload/signature";

            String callbackBody;
            LoginUserBean bean = BaseApplication.getLoginUserBean();
            // The ${...} fields are left for the OSS server to fill in; only the %s and %d slots
            // are filled here.
            if (DeviceUtils.isPlatformTwo()) {
                callbackBody = "filename=${object}&" +
                        "size=${size}&" +
                        "mimeType=${mimeType}&" +
                        "height=${imageInfo.height}&" +
                        "width=${imageInfo.width}&" +
                        "format=${imageInfo.format}&" +
                        "md5=${etag}&" +
                        "userid=%s&" +
                        "schid=%s&" +
                        "thumbtime=%s";
                // Platform two sends user id, school id and a fixed thumbtime of 59, ending in
                // "thumbtime=59".
                callbackBody = String.format(
                        callbackBody,
                        bean.getUserid(),
                        bean.getSchid(),
                        59
                );
            } else {

                callbackBody = "filename=${object}&" +
                        "size=${size}&" +
                        "mimeType=${mimeType}&" +
                        "height=${imageInfo.height}&" +
                        "width=${imageInfo.width}&" +
                        "format=${imageInfo.format}&" +
                        "md5=${etag}&" +
                        "userid=%s&" +
                        "thumbnail=%s&" +
                        "codename=%s&" +
                        "duration=%d&" +
                        "videoWidth=%s&" +
                        "videoHeight=%s";
                // Other platforms send the user id, an empty thumbnail, codename h264 and zeros,
                // ending in "thumbnail=&codename=h264&duration=0&videoWidth=0&videoHeight=0".
                callbackBody = String.format(
                        callbackBody,
                        bean.getUserid(),
                        "",
                        "h264",
                        0,
                        0,
                        0
                );
            }

            params.callbackBody = callbackBody;

            task.upload(params, videoinfo, uploadListener);
        }
    }
}
