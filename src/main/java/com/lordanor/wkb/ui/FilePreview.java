/*
 * Receives files shared to or opened with the app and forwards supported ones to LaunchActivity.
 * initView first checks login: an online guest is sent to AccountInput, and the flow resumes in
 * onActivityResult through check(). Importing then needs a positive VIP level. importFiles
 * resolves the intent's URI to a local path, falling back to the media store DATA column when the
 * decoded path does not exist, and accepts only paths ending in PDF, MP3, MP4 or 3GP. Leaving goes
 * through close(), which hides the wait dialog shown at start before finishing.
 */
package com.lordanor.wkb.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.launch.LaunchActivity;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.util.VipDialogs;

import app.math.StringUtils;

import java.io.File;
import java.net.URLDecoder;

public class FilePreview extends BaseActivity {
    /**
     * Extra keys under which the resolved path and MIME type are passed to LaunchActivity.
     */
    public static final String URI = "IMPORT_URI";
    public static final String TYPE = "IMPORT_TYPE";
    private String fileType;
    private String filePath;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                close();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_filepreview;
    }

    @Override
    public void initView() {
        showWaitDialog();
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        // Login is asked for only when a network is available; offline, the VIP level already
        // known to LoginManager decides.
        if (NetworkUtils.isNetworkConnected(this) && !loginUserBean.isLogin()) {
            Intent intent = new Intent(this, AccountInput.class);
            startActivityForResult(intent, 1040);
        } else {
            if (LoginManager.getVipLevel() > 0) {
                importFiles();
            } else {
                BaseApplication.showToast(getString(R.string.import_local_file_need_vip));
                redirectToMain();
            }
        }
    }

    private void importFiles() {

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = null;
        // ACTION_SEND carries the file as EXTRA_STREAM and ACTION_VIEW as the intent data; in both
        // cases the intent's MIME type is kept as a first guess.
        if (!StringUtils.isEmpty(action)) {
            switch (action) {
                case Intent.ACTION_SEND:
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    fileType = intent.getType();
                    filePath = uri.getPath();
                    break;
                case Intent.ACTION_VIEW:
                    uri = intent.getData();
                    fileType = intent.getType();
                    filePath = uri.getPath();
                    break;
            }

            // URLDecoder turns percent escapes into characters and '+' into a space, so
            // "My%20File.pdf" becomes "My File.pdf". If that path is not an existing file, the
            // content provider is asked for one.
            filePath = URLDecoder.decode(filePath);
            if (!new File(filePath).exists()) filePath = getRealPathFromUri(this, uri);

            if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                BaseApplication.showToast(getString(R.string.file_not_exist));
                close();
                return;
            }

            // The suffix test runs on the upper-cased path, so case does not matter, and it
            // overrides the intent's type. For example, "/docs/a.Mp3" becomes "/DOCS/A.MP3" and is
            // sent as audio/mpeg; 3GP files are sent as video/mp4.
            String suffix = filePath.toUpperCase();
            if (suffix.endsWith("PDF") || suffix.endsWith("MP3") || suffix.endsWith("MP4") || suffix.endsWith("3GP")) {
                if (suffix.endsWith("PDF")) fileType = "application/pdf";
                if (suffix.endsWith("MP3")) fileType = "audio/mpeg";
                if (suffix.endsWith("MP4") || suffix.endsWith("3GP")) fileType = "video/mp4";
                redirectToMain(fileType, filePath);
            } else {
                BaseApplication.showToast(getString(R.string.unsupport_file_mimetype));
                close();
            }
        }
    }

    /**
     * Hides the wait dialog so the VIP dialog is visible; this activity stays open behind it.
     */
    private void pay() {
        hideWaitDialog(null);
        VipDialogs.showVipDialog(this);
    }

    /**
     * Reads the media store DATA column for the URI. Returns null when the query gives no cursor,
     * lacks the column or has no rows, and closes the cursor in every case.
     */
    private String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) return null;
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void close() {
        hideWaitDialog(null);
        finish();
    }

    /**
     * Opens LaunchActivity without a file, for users who may not import.
     */
    private void redirectToMain() {
        startActivity(new Intent(this, LaunchActivity.class));
        close();
    }

    private void redirectToMain(String fileType, String filePath) {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.putExtra(TYPE, fileType);
        intent.putExtra(URI, filePath);
        startActivity(intent);
        close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1040:

                try {
                    LoginManager.refreshUserData(new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            check();
                            return false;
                        }
                    }));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;

            case 2020:

                try {
                    check();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Re-checks after login: guests are sent to LaunchActivity, logged-in users with a positive
     * VIP level import, and others see the VIP dialog.
     */
    private void check() {
        if (!BaseApplication.getLoginUserBean().isLogin()) {
            BaseApplication.showToast(getString(R.string.import_local_file_need_vip));
            redirectToMain();
        } else {
            showWaitDialog();
            if (LoginManager.getVipLevel() > 0) {
                importFiles();
            } else {
                pay();
            }
        }
    }
}
