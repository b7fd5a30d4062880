/*
 * Groups Android runtime permissions into named arrays, many of which are aliases of six base
 * arrays, and requests them through a confirmation dialog followed by PermissionX.
 * requestPermissionsWithDialog calls back at once with code -1 when every permission is already
 * held or the SDK is below Android M. Otherwise it shows a PermissionDialog, and a choice of 1
 * starts the PermissionX request with its explain and settings dialogs. handlePermissionResult
 * instead serves the platform's onRequestPermissionsResult path and picks a message from a string
 * array by request code. On Android 11 and later, a request that includes MANAGE_EXTERNAL_STORAGE
 * also opens the all-files-access settings page.
 */
package com.lordanor.wkb.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.PermissionDialog;

import java.util.Arrays;
import java.util.List;

public class PermissionHelper {
    private static final String TAG = "a0";
    /**
     * Wherever storage is needed, read and write storage are listed together.
     */
    public static final String[] CAMERA_AUDIO_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] CAMERA_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] CAMERA_PERMISSION = new String[]{
            Manifest.permission.CAMERA};

    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    public static final String[] AUDIO_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Recording a lesson (also started from a tablet key): microphone and storage. */
    public static final String[] RECORD_PERMISSIONS = AUDIO_STORAGE_PERMISSIONS;
    /**
     * Each of these names refers to the same array object as RECORD_PERMISSIONS and
     * AUDIO_STORAGE_PERMISSIONS, not a copy. A write to an element through one name is therefore
     * seen through all of them.
     */
    public static final String[] permissions = RECORD_PERMISSIONS;
    public static final String[] HARDWARE_PERMISSIONS = RECORD_PERMISSIONS;
    public static final String[] REQUIRED_PERMISSIONS = RECORD_PERMISSIONS;
    public static final String[] PERMISSION_CODE = RECORD_PERMISSIONS;

    /** Sharing the screen with its sound: microphone and storage. */
    public static final String[] SCREEN_SHARE_PERMISSIONS = AUDIO_STORAGE_PERMISSIONS;

    /** Finding a Bluetooth writing tablet: location, which Bluetooth LE scanning needs. */
    public static final String[] TABLET_PERMISSIONS = LOCATION_PERMISSIONS;
    /**
     * Same array object as LOCATION_PERMISSIONS and TABLET_PERMISSIONS.
     */
    public static final String[] LOCATION = LOCATION_PERMISSIONS;

    /** The live camera window on the board and QR scanning: the camera. */
    public static final String[] CAMERA = CAMERA_PERMISSION;
    /**
     * These names all share the single CAMERA_PERMISSION array.
     */
    public static final String[] PERMISSION_CAMERA = CAMERA_PERMISSION;
    public static final String[] CAMERA_PERMISSIONS = CAMERA_PERMISSION;
    public static final String[] cameraPermissions = CAMERA_PERMISSION;

    /** Taking a photo that is saved: camera and storage. */
    public static final String[] PERMISSIONS_CAMERA = CAMERA_STORAGE_PERMISSIONS;

    /** The phone camera, scanner and live room: camera, microphone and storage. */
    public static final String[] PERMISSIONS = CAMERA_AUDIO_STORAGE_PERMISSIONS;

    /**
     * All four names share the STORAGE_PERMISSIONS array object.
     */
    public static final String[] STORAGE = STORAGE_PERMISSIONS;
    public static final String[] STORAGE_PERMISSION = STORAGE_PERMISSIONS;
    public static final String[] PERMISSION_STORAGE = STORAGE_PERMISSIONS;
    public static final String[] PERMISSIONS_STORAGE = STORAGE_PERMISSIONS;

    /**
     * requestCode is the code given to handlePermissionResult, or -1 when
     * requestPermissionsWithDialog or PermissionX reports the grant.
     */
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    /** Android 11+ 跳转「所有文件访问」授权页，以便使用 MANAGE_EXTERNAL_STORAGE 能力 */
    public static void openAllFilesAccessSettings(Activity activity) {
        // Below Android 11 this does nothing, because the all-files-access settings action exists
        // only from API 30. The package URI points the page at this app's own entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                // 带包名 URI 打开失败时，回退到列表页
                Intent fallback = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivity(fallback);
            }
        }
    }

    public static void handlePermissionResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionCallback callback) {
        // A null activity ends the call, and request code 100 ends it after logging, with no
        // callback and no dialog.
        if (activity == null) return;
        Log.d(TAG, "requestPermissionsResult requestCode:" + requestCode);
        if (requestCode == 100) return;


        // The bound is STORAGE_PERMISSIONS.length, which is 2, so only codes 0 and 1 are handled.
        // The same code indexes R.array.permissions for the denial message, so that array needs at
        // least two entries.
        if (requestCode >= 0 && requestCode < STORAGE_PERMISSIONS.length) {
            Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ",permissions:" + permissions.toString()
                    + ",grantResults:" + grantResults.toString()
                    + ",length:" + grantResults.length);
            // Only a result array of length one whose entry is granted counts as success. A result
            // of any other length takes the settings-dialog branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");
                if (callback != null) callback.onPermissionGranted(requestCode);
            } else {
                Log.i(TAG, "onRequestPermissionsResult PERMISSION NOT GRANTED");
                showGoToSettingsDialog(activity, activity.getResources().getStringArray(R.array.permissions)[requestCode]);
            }
        } else {
            Log.w(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);
        }
    }

    /**
     * Passes a null message, so the PermissionDialog is built without one.
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        requestPermissionsWithDialog(activity, null, callback, permissions);
    }

    /**
     * The positive button opens this app's system details page, where the user can turn the denied
     * permission on by hand.
     */
    private static void showGoToSettingsDialog(Activity activity, String message) {
        showDialog(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(TAG, "getPackageName(): " + activity.getPackageName());
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The negative button has no listener, so tapping it only closes the dialog.
     */
    private static void showDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.open, listener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private static void requestWithExplanation(Activity activity, String message, PermissionCallback callback, String... permissions) {
        // The cast requires the activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        com.permissionx.guolindev.request.PermissionBuilder builder = PermissionX.init((FragmentActivity) activity).permissions(permissions);
        // PermissionX calls this for denied permissions that may still be asked for, and the
        // reason dialog offers to request them again.
        builder.onExplainRequestReason(new ExplainReasonCallback() {
            @Override
            public void onExplainReason(com.permissionx.guolindev.request.ExplainScope scope, List<String> list) {
                Log.d("##### PermissionX", "onExplainReason");
                scope.showRequestReasonDialog(list, "需要您同意以下权限才能正常使用", "同意授权");
            }
        });
        // Reached for permissions that can no longer be requested in-app; the dialog sends the
        // user to the settings page.
        builder.onForwardToSettings(new com.permissionx.guolindev.callback.ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(com.permissionx.guolindev.request.ForwardScope scope, List<String> list) {
                Log.d("##### PermissionX", "onForwardToSettings");
                scope.showForwardToSettingsDialog(list, "您需要去设置中手动开启以下权限", "去开启");
            }
        });
        builder.request(new com.permissionx.guolindev.callback.RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                Log.d("##### PermissionX", "onResult");
                // A partial grant calls nothing, and a full grant reports -1 rather than a request
                // code.
                if (allGranted && callback != null) {
                    callback.onPermissionGranted(-1);
                }
            }
        });
    }

    public static void requestPermissionsWithDialog(Activity activity, String message, PermissionCallback callback, String... permissions) {
        // Before Android 6 permissions are granted at install time, so the callback fires at once
        // with -1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) callback.onPermissionGranted(-1);
            return;
        }
        boolean allPermissoinsGranted = true;
        // The loop stops at the first missing permission. An empty permissions list counts as all
        // granted and calls back straight away.
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissoinsGranted = false;
                break;
            }
        }

        if (allPermissoinsGranted) {
            if (callback != null) callback.onPermissionGranted(-1);
        } else {
            PermissionDialog dialog = new PermissionDialog(message, activity, permissions);
            dialog.setOnClickListener(v -> {
                // Only a reported choice of 1 continues; any other value leaves the request
                // unmade.
                if (v == 1) {
                    requestWithExplanation(activity, message, callback, permissions);

                    // 用户确认后若包含全部文件权限且尚未授权，直接跳转授权页
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Runs right after the PermissionX request starts, and is skipped when the
                        // app already has all-files access.
                        boolean hasAllFiles = Arrays.asList(permissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                        boolean granted = Environment.isExternalStorageManager();
                        if (hasAllFiles && !granted) {
                            openAllFilesAccessSettings(activity);
                        }
                    }
                }
            });
            dialog.show();
        }

        // 对于 Android 11+，如果涉及到“所有文件访问”且尚未授权，则创建跳转设置页的提示窗口（未调用 show()）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean hasAllFiles = Arrays.asList(permissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            boolean granted = Environment.isExternalStorageManager();
            if (hasAllFiles && !granted) {
                PermissionDialog dialog = new PermissionDialog(message, activity, permissions);
                dialog.setOnClickListener(v -> {
                    // 点击后跳转到设置页
                    openAllFilesAccessSettings(activity);
                });
            }
        }
    }
}
