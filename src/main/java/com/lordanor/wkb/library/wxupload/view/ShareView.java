/*
 * Builds a share card for the resource in uploadInfo.resourceId: a QR code and title plus the
 * signed-in user's avatar, name and school. The save button stores the card layout as a JPEG in
 * the camera folder. The share button saves a new copy and opens SharePlatformsView with that
 * image path and the preview link. init must run after setUploadInfoUtil, since the QR code and
 * title come from uploadInfo, and before any click, since it fetches the card, sheet and buttons.
 */
package com.lordanor.wkb.library.wxupload.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.view.CircleImageView;

import app.math.StringUtils;

import java.io.File;

public class ShareView extends BaseView {
    private View rootView;
    private TextView titleView;
    private ImageView qrcodeImage;
    private CircleImageView headImage;
    private TextView userNameView;
    private TextView schoolView;
    private SharePlatformsView platformsView;
    private Button saveButton;
    private Button shareButton;
    private LinearLayout cardLayout;
    private String savedPath;
    /**
     * Save shows its success toast only when a path is returned; saveCardImage shows the failure
     * toast itself. Share saves a fresh image each time and, when that succeeds, opens the sheet
     * with that path and the preview link.
     */
    private OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.upload_qrcode_save:
                if (saveCardImage() != null) {
                    BaseApplication.showToast(BaseApplication.resources().getString(R.string.upload_qrcode_save_done));
                }
                break;
            case R.id.upload_qrcode_share:
                savedPath = saveCardImage();
                if (savedPath == null) {
                    break;
                }
                platformsView.setShareContent(savedPath, getPreviewUrl());
                platformsView.setVisibility(View.VISIBLE);
                break;
        }
    };

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LinearLayout.inflate(getContext(), R.layout.wx_videoupload_share, this);
        // Consume touches so they don't reach the views underneath
        rootView.setOnTouchListener((v, event) -> true);
    }

    /**
     * Encodes the same link that getPreviewUrl builds, as a square bitmap with sides of size
     * pixels.
     */
    private Bitmap createQrCode(int size) {
        return QRCodeEncoder.syncEncodeQRCode(getPreviewUrl(), size);
    }

    /**
     * Renders cardLayout through its drawing cache into a uniquely named .jpg under external
     * storage DCIM/Camera at quality 100. Any exception shows the failure toast and returns null;
     * on success the file path is returned.
     */
    private String saveCardImage() {
        String dcim = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        String imageFile = dcim + StringUtils.newFileName() + ".jpg";
        try {
            cardLayout.setDrawingCacheEnabled(true);
            BitmapUtils2.saveBitmapToFile(BaseApplication.context(), imageFile, cardLayout.getDrawingCache(), 100);
            cardLayout.setDrawingCacheEnabled(false);
            //插入广播,使其在系统相册中显示
            BaseApplication.context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imageFile))));
        } catch (Exception e) {
            BaseApplication.showToast(BaseApplication.resources().getString(R.string.upload_qrcode_save_failure));
            return null;
        }
        return imageFile;
    }

    /**
     * Combines the logged-in user's domain with uploadInfo.resourceId; both the QR code and the
     * copy button use this link.
     */
    private String getPreviewUrl() {
        return String.format("https://%s/h5/pagesIndex/index/courseDetail/courseDetail?pageType=20&type=1&indexId=%s",
                BaseApplication.getLoginUserBean().getDomain(), uploadInfo.resourceId);
    }

    public void init() {
        TobView tobView = rootView.findViewById(R.id.upload_top);
        tobView.setOnViewChangeListener(viewChangeListener);
        tobView.setBarActions("share_view", "关闭", "分享", "");

        FrameLayout previewView = rootView.findViewById(R.id.upload_share_view);

        cardLayout = rootView.findViewById(R.id.upload_share_card);

        qrcodeImage = rootView.findViewById(R.id.upload_share_qrcode);
        // The QR side is uploadInfo.type divided by 2.5, truncated to int: for 1080 that gives
        // 432px.
        int qrcodeSizePx = (int) (uploadInfo.type / 2.5f);
        LayoutParams layoutParams = new LayoutParams(qrcodeSizePx, qrcodeSizePx);
        qrcodeImage.setLayoutParams(layoutParams);
        qrcodeImage.setImageBitmap(createQrCode(qrcodeSizePx));

        titleView = rootView.findViewById(R.id.upload_share_title);
        // Reuses the parameters the layout already gave the title and changes only the width, to
        // match the QR code.
        layoutParams = (LayoutParams) titleView.getLayoutParams();
        layoutParams.width = qrcodeSizePx;
        titleView.setLayoutParams(layoutParams);
        titleView.setText(uploadInfo.info.title);

        LoginUserBean loginUser = BaseApplication.getLoginUserBean();
        headImage = rootView.findViewById(R.id.upload_share_head);
        // Avatar, name and school come from the logged-in user, not from uploadInfo.
        Glide.with(BaseApplication.context()).load(loginUser.getUseravatar()).into(headImage);

        userNameView = rootView.findViewById(R.id.upload_share_user);
        userNameView.setText(loginUser.getUsername());

        schoolView = rootView.findViewById(R.id.upload_share_schname);
        schoolView.setText(loginUser.getSchname());

        // The sheet is found inside this layout; the share click makes it visible.
        platformsView = rootView.findViewById(R.id.share_platforms_wrap);

        saveButton = rootView.findViewById(R.id.upload_qrcode_save);
        saveButton.setOnClickListener(clickListener);

        shareButton = rootView.findViewById(R.id.upload_qrcode_share);
        shareButton.setOnClickListener(clickListener);
    }
}
