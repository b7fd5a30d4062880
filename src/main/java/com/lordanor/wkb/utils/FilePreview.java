/*
 * Checks the stored login, then decides whether the incoming Intent carries a PDF or MP3 file that
 * the user may open. init() starts a login through AuthUtils whose result arrives at loginHandler.
 * A success status there hands off to otherHandler, which checks the user's extra info, reads the
 * type and path from the Intent into fileType and filePath, and reports through the Callback.
 * setCallback must be called before init(), because the login-failure branch in init() calls the
 * callback without a null check.
 */
package com.lordanor.wkb.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.entity.LoginUserBean;

import app.math.StringUtils;

public class FilePreview {
    /**
     * Failure codes passed to Callback.failure; success goes through Callback.success instead.
     */
    public static final int LOGIN_ERROR = 1;
    public static final int FILE_NOT_FOUND = 2;
    public static final int USER_LEVEL = 3;

    /**
     * Kept for the content-resolver query when a shared stream has to be turned into a file path.
     */
    private Context context;
    /**
     * Read only when otherHandler runs, after login, not in the constructor.
     */
    private Intent intent;

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public FilePreview(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * A login is tried only when the stored user is marked logged in and has a non-empty saved
     * password; otherwise LOGIN_ERROR is reported at once with no network step.
     */
    public void init() {
        final LoginUserBean loginUserBean = AppContext.getLoginUserBean();
        if (loginUserBean.isLogin() && !StringUtils.isEmpty(loginUserBean.getPassword())) {
            AuthUtils.login(loginUserBean.getUsertitle(), loginUserBean.getPassword(), loginHandler, false);
        } else {
            callback.failure(LOGIN_ERROR);
        }
    }

    /**
     * Written by otherHandler and kept between messages, so a later run whose action matches
     * neither case sees the earlier values.
     */
    private String fileType;
    private String filePath;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this object, so
     * FilePreview must be built on a thread with a Looper, such as the main thread.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String status = msg.getData().getString("LOGIN_STATUS");
            if (!StringUtils.isEmpty(status)) {
                // Only "9" (LOGIN_ERROR) and "1" (continue) are acted on; any other status, or an
                // empty one, ends the flow without calling the callback.
                switch (status) {
                    case "9":
                        if (callback != null) {
                            callback.failure(LOGIN_ERROR);
                        }
                        break;
                    case "1":
                        // Queues the permission and file check as a separate message on
                        // otherHandler.
                        otherHandler.sendEmptyMessage(0);
                        break;
                }
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing on a
            // plain Handler.
            return false;
        }
    });

    private Handler otherHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A value of zero or below reports USER_LEVEL and the Intent is never read.
            if (AuthUtils.userOtherInfo() > 0) {
                String action = intent.getAction();
                // With no action the method returns without any callback.
                if (StringUtils.isEmpty(action)) return false;
                switch (action) {
                    case Intent.ACTION_VIEW:
                        Uri data = intent.getData();
                        fileType = intent.getType();
                        // For ACTION_VIEW the URI's path component is used directly; for
                        // ACTION_SEND the stream URI is resolved through MediaStore instead.
                        filePath = data.getPath();
                        break;
                    case Intent.ACTION_SEND:
                        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        fileType = intent.getType();
                        filePath = getRealPathFromUri(context, uri);
                        break;
                }
                // Only two types pass. A type of "application/pdf" with a non-empty path reaches
                // success; "image/png" gets a toast and FILE_NOT_FOUND even when the path is set.
                if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(fileType) ||
                        (!"application/pdf".equals(fileType) && !"audio/mpeg".equals(fileType))) {
                    AppContext.showToast("找不到文件");
                    if (callback != null) {
                        callback.failure(FILE_NOT_FOUND);
                    }
                } else {
                    if (callback != null) {
                        callback.success(fileType, filePath);
                    }
                }
            } else {
                if (callback != null) {
                    callback.failure(USER_LEVEL);
                }
            }
            return false;
        }
    });


    /**
     * Reads the DATA column of the first row, or null when there is no such row or column. The
     * finally block closes the cursor on every return.
     */
    private String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String proj[] = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) return null;
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0) return null;
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * success gets the MIME type and path that passed the check; failure gets one of the three
     * codes above.
     */
    public interface Callback {
        void success(String type, String path);

        void failure(int index);
    }
}
