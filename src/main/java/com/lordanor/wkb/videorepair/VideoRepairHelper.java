/*
 * Checks for recordings that need repair and, if there are any, shows a dialog for the first one
 * only. Both dialog actions build the file path the same way, as the base storage dir plus the
 * reported name plus ".mp4", then delete or repair that file.
 */
package com.lordanor.wkb.videorepair;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lordanor.wkb.videorepair.dialog.VideoRepairDialogFragment;

import app.StoragePaths;

import wkb.core2.recorderutil2.VideoRepairUtils;

public class VideoRepairHelper {
    public static void showRepairDialog(AppCompatActivity activity) {
        final String[] repairPaths = VideoRepairUtils.checkNeedRepairPaths();
        if (repairPaths != null && repairPaths.length > 0) {
            // 需要repair
            final VideoRepairDialogFragment fragment = VideoRepairDialogFragment.newInstance(repairPaths[0]);
            fragment.setRepairListener(new VideoRepairDialogFragment.OnRepairListener() {
                @Override
                public void onDelete() {
                    VideoRepairUtils.deleteCacheFile(StoragePaths.baseDir + repairPaths[0] + ".mp4");
                }

                @Override
                public void onStart(View v) {
                    // The dialog fragment itself is handed to the repair call along with the path.
                    VideoRepairUtils.repairVideo(StoragePaths.baseDir + repairPaths[0] + ".mp4", fragment);
                }
            });
            fragment.show(activity.getSupportFragmentManager(), "VideoRepairDialogFragment");
        }
    }
}
