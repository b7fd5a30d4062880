/*
 * Runs a multi-step video upload form inside a sized window. Form views stacked in contentView
 * share one VideoUploadInfo and report navigation through viewChangeListener. Submitting from the
 * permission view starts a chain of request tasks, each started from the previous one's result
 * callback: cover upload, video file info, saving the video to get a refId, then setting its
 * permission. A failing step shows a toast and ends the chain, and closing the final share view
 * finishes the activity with result code 1050.
 */
package com.lordanor.wkb.library.wxupload;

import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.library.wxupload.media.VideoUploadInfo;
import com.lordanor.wkb.library.wxupload.task.MapCallback;
import com.lordanor.wkb.library.wxupload.task.MessageCallback;
import com.lordanor.wkb.library.wxupload.task.PermissionTask;
import com.lordanor.wkb.library.wxupload.task.PreUploadTask;
import com.lordanor.wkb.library.wxupload.task.RequestTask;
import com.lordanor.wkb.library.wxupload.task.SaveVideoTask;
import com.lordanor.wkb.library.wxupload.task.StsUploadTask;
import com.lordanor.wkb.library.wxupload.view.BaseInfoView;
import com.lordanor.wkb.library.wxupload.view.GradesView;
import com.lordanor.wkb.library.wxupload.view.PermissionView;
import com.lordanor.wkb.library.wxupload.view.ShareView;
import com.lordanor.wkb.library.wxupload.view.SubjectsView;
import com.lordanor.wkb.util.ScreenUtils2;

import app.dialog.AnimationLoader;

public class WxVideoUpload extends BaseActivity {

    @Bind(R.id.upload_frg_main)
    FrameLayout contentView;

    /**
     * Shared by every form view and filled in step by step by the request chain before it is
     * saved.
     */
    private VideoUploadInfo uploadInfo;
    /**
     * Set by setupWindowSize and later copied into uploadInfo.type.
     */
    private int contentWidth;

    private void uploadVideo(String refId) {
        // Last step of the chain: the info is saved and the share view is stacked on top only
        // after the permission request succeeds.
        RequestTask task = new PermissionTask(refId, uploadInfo.permission);
        task.setResultCallback((MapCallback) map -> {
            BaseApplication.showToast("已上传");
            uploadInfo.save();
            showShareView();
        });
        task.setErrorCallback((MessageCallback) message -> BaseApplication.showToast(message));
        task.execute();
    }

    private void close(boolean isSuccess) {
        if (isSuccess) {
            BaseApplication.showToastShort(BaseApplication.resources().getString(R.string.upload_success));
            // Result code 1050 with an empty Intent tells the caller an upload finished; closing
            // without success finishes with no result set.
            setResult(1050, new Intent());
        }
        finish();
    }

    private void setupWindowSize() {
        Point point = ScreenUtil2.getSize(this);
        int screenWidth = point.x;
        int screenHeight = point.y;

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        FrameLayout.LayoutParams layoutParams;
        // On screens over 7 inches the window takes 56% of the width and 90% of the height, so
        // 1920x1200 pixels gives 1075x1080. Smaller screens keep the full width, align left and
        // let the root view fill the window.
        if (ScreenUtils2.getScreenInches(this) > 7.0) {
            contentWidth = (int) (screenWidth * 0.56);
            lp.width = contentWidth;
            lp.height = (int) (screenHeight * 0.9);
            getWindow().setAttributes(lp);

            layoutParams = new FrameLayout.LayoutParams(lp.width, lp.height);
        } else {
            contentWidth = screenWidth;
            getWindow().setGravity(Gravity.LEFT);

            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }

        mBaseView.setLayoutParams(layoutParams);

        // AnimationLoader's cast needs the object returned for R.anim.modal_in to be an AnimationSet.
        AnimationSet animationSet = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        mBaseView.startAnimation(animationSet);
    }

    private void requestRefId() {
        // Third step: the refId returned for the saved video info is kept in uploadInfo.resourceId
        // and passed on to the permission request.
        RequestTask task = new SaveVideoTask(uploadInfo.info);
        task.setResultCallback((MapCallback) result -> {
            String refId = result.get("refId");
            uploadInfo.resourceId = refId;

            //上传权限信息
            uploadVideo(refId);
        });
        task.setErrorCallback((MessageCallback) message -> BaseApplication.showToast(message));
        task.execute();
    }

    private void validateAndSubmit() {
        // A null message means the form passed validation; otherwise the message is shown and
        // nothing is sent.
        String errorMsg = uploadInfo.validate();

        if (errorMsg == null) {
            requestUploadUrl();
        } else {
            BaseApplication.showToast(errorMsg);
        }
    }

    private void requestUploadUrl() {
        // First step: the wait dialog stays up only during the cover upload and is hidden on both
        // success and error; the returned url becomes the cover.
        showWaitDialog();
        RequestTask task = new StsUploadTask(uploadInfo.coverPath);
        task.setResultCallback((MapCallback) result -> {
            hideWaitDialog("");
            uploadInfo.info.cover = result.get("url");

            requestFileInfo();
        });
        task.setErrorCallback((MessageCallback) message -> {
            hideWaitDialog("");
            BaseApplication.showToast(message);
        });
        task.execute();
    }

    private void requestFileInfo() {
        // Second step: stores the video's file name, size and MIME type before asking for a refId.
        RequestTask task = new PreUploadTask(this, uploadInfo.videoPath);
        task.setResultCallback((MapCallback) result -> {
            uploadInfo.info.filename = result.get("filename");
            uploadInfo.info.filesize = result.get("size");
            uploadInfo.info.mime = result.get("mimeType");

            requestRefId();
        });
        task.setErrorCallback((MessageCallback) message -> BaseApplication.showToast(message));
        task.execute();
    }

    private ViewChangeListener viewChangeListener = new ViewChangeListener() {
        @Override
        public void onViewNext(String tag) {
            switch (tag) {
                case "grades_view":
                    showGradesView();
                    break;
                case "subjects_view":
                    showSubjectsView();
                    break;
            }
        }

        @Override
        public void onViewClose(String tag) {
            switch (tag) {
                case "base_info_view":
                    close(false);
                    break;
                case "grades_view":
                case "subjects_view":
                case "permission_view":
                    // Sub-views are stacked above the BaseInfoView at index 0. Closing one removes
                    // the topmost child and refreshes the grade and subject shown on the base
                    // view, which relies on the base view still being the first child.
                    contentView.removeViewAt(contentView.getChildCount() - 1);
                    BaseInfoView baseInfoView = (BaseInfoView) contentView.getChildAt(0);
                    baseInfoView.showGradeAndSubject();
                    break;
                case "share_view":
                    close(true);
                    break;
            }
        }

        @Override
        public void onViewPrevious(String tag) {
            switch (tag) {
                // Moving back from the base info view opens the permission view on top of it, and
                // moving back from the permission view is what submits the upload.
                case "base_info_view":
                    showPermissionView();
                    break;

                case "permission_view":
                    BaseInfoView v = (BaseInfoView) contentView.getChildAt(0);
                    v.getCoverPath();
                    validateAndSubmit();
                    break;
            }
        }
    };

    public void showBaseInfoView() {
        // Clears any stacked views so the base info view becomes child 0, which the listener casts
        // to when other views close.
        contentView.removeAllViews();
        BaseInfoView infoView = new BaseInfoView(contentView.getContext());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        infoView.setOnViewChangeListener(viewChangeListener);
        infoView.setUploadInfoUtil(uploadInfo);
        contentView.addView(infoView, fp);
        infoView.init();
    }

    /**
     * Adds the view on top of the existing children without removing them; the permission, share
     * and subjects views are added the same way.
     */
    public void showGradesView() {
        GradesView gradeView = new GradesView(contentView.getContext());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        gradeView.setOnViewChangeListener(viewChangeListener);
        gradeView.setUploadInfoUtil(uploadInfo);
        contentView.addView(gradeView, fp);
        gradeView.init();
    }

    public void showPermissionView() {
        PermissionView permissionView = new PermissionView(contentView.getContext());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        permissionView.setOnViewChangeListener(viewChangeListener);
        permissionView.setUploadInfoUtil(uploadInfo);
        contentView.addView(permissionView, fp);
        permissionView.init();
    }

    public void showShareView() {
        ShareView shareView = new ShareView(contentView.getContext());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        shareView.setOnViewChangeListener(viewChangeListener);
        shareView.setUploadInfoUtil(uploadInfo);
        contentView.addView(shareView, fp);
        shareView.init();
    }

    public void showSubjectsView() {
        SubjectsView subjectsView = new SubjectsView(contentView.getContext());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        subjectsView.setOnViewChangeListener(viewChangeListener);
        subjectsView.setUploadInfoUtil(uploadInfo);
        contentView.addView(subjectsView, fp);
        // Unlike the other views, this one is started with setupViews rather than init.
        subjectsView.setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wx_videoupload;
    }

    @Override
    public void initView() {
        uploadInfo = new VideoUploadInfo();
        // Without a WeikeId extra, load receives -1.
        long reviews = getIntent().getLongExtra("WeikeId", -1);
        uploadInfo.load(reviews);
        uploadInfo.requestInfo(null);

        //设置窗口尺寸
        setupWindowSize();

        // Posted, so the base view is built on a later pass of the UI message queue, after
        // initView returns.
        mBaseView.post(new Runnable() {
            @Override
            public void run() {
                uploadInfo.type = contentWidth;
                showBaseInfoView();
            }
        });
    }

    public interface ViewChangeListener {
        void onViewNext(String tag);

        void onViewPrevious(String tag);

        void onViewClose(String tag);
    }
}
