/*
 * Runs as a started service: on each non-null start intent it first promotes itself to the
 * foreground, then builds a MediaProjection from the consent result in the extras and hands it to
 * ProjectionHolder. After that, the "share" extra picks the next step: streaming through
 * ScreenShareManager or recording through ScreenRecorder. The foreground notification is removed
 * when the service is destroyed.
 */
package com.lordanor.wkb.importer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.lordanor.wkb.R;
import com.lordanor.wkb.remote.ProjectionHolder;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;

/**
 * Foreground service that turns the screen-capture permission result into a MediaProjection, hands
 * it to ProjectionHolder and starts ScreenRecorder, or the stream of a screen share.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RecordService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Does anything only on API 26 and above; on older levels the method returns without promoting
     * the service. The builder and the NotificationChannel use the same id, the class name, so the
     * built notification lands in the channel created just below.
     */
    public void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent activityIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);
            //返回的是通知的构造器Builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,RecordService.class.getName());
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.about_logo));
            builder.setSmallIcon(R.drawable.about_logo);
            builder.setContentTitle("正在录制");
            builder.setContentText("微课宝录制中");
            builder.setSound(null);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // IMPORTANCE_MIN keeps the notification low-key. The channel is created again on every
            // call; creating a channel whose id already exists is allowed by the platform.
            NotificationChannel notificationChannel = new NotificationChannel(RecordService.class.getName(), RecordService.class.getName() + ".channel_name", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription(RecordService.class.getName() + ".channel_desc");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.MAGENTA);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // The id passed to startForeground must not be 0; 1 is used here.
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Promotion happens before getMediaProjection is called, so the service is already in
            // the foreground when capture is requested.
            startForegroundNotification();
            // "code" and "data" are the result code and result Intent of the screen-capture
            // consent screen, passed through unchanged.
            int resultCode = intent.getIntExtra("code", -1);
            Intent data = intent.getParcelableExtra("data");
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MediaProjection mMediaProjection = manager.getMediaProjection(resultCode, data);
            // The projection is stored before either start call, so it is already in the holder
            // when streaming or recording begins.
            ProjectionHolder.getInstance().setProjection(mMediaProjection);
            // A screen share's consent comes here too; it streams instead of recording.
            if (intent.getBooleanExtra("share", false)) {
                ScreenShareManager.getInstance().startStream();
            } else {
                ScreenRecorder.getInstance().startRecording();
            }
        }
        // A null intent skips all of the above and only returns the superclass's start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
    }
}
