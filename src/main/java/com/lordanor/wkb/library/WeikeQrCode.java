/*
 * Shows a QR code image, loaded from a URL passed in the starting Intent, in a window sized to the
 * screen, with an optional advertising banner. initView reads all extras first, because the
 * banner, the long-press save, sharing and the ad click all depend on them. The user can save the
 * displayed QR code as a JPEG in the camera folder, share the resource through ShareHelper, or
 * open the ad. Cancel and a successful save both end the activity through close, which returns
 * result code 1049. The Back key is consumed, so Back alone never closes the window.
 */
package com.lordanor.wkb.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.AdHelper;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.ShareHelper;

import com.bumptech.glide.Glide;
import app.dialog.AnimationLoader;
import app.math.StringUtils;

import java.io.File;

public class WeikeQrCode extends BaseActivity {
    @Bind(R.id.upload_qrcode)
    ImageView mQrcode;
    @Bind(R.id.upload_qrcode_cancle)
    Button mClose;
    @Bind(R.id.upload_qrcode_save)
    Button mSave;
    @Bind(R.id.upload_qrcode_share)
    Button mShare;
    @Bind(R.id.advertising)
    ImageView advertising;
    @Bind(R.id.fl_advertising)
    View fl_advertising;
    private AnimationSet modalAnimation;
    /**
     * These extras are filled from the starting Intent in initView; each is null when the Intent
     * lacks its key.
     */
    private String resId;
    private String imgUrl;
    private String adId;
    private String jumpUrl;
    private String adUrl;
    private String title;

    /**
     * TextUtils.isEmpty treats null as empty, so a missing url extra hides the banner just as an
     * empty one does.
     */
    private boolean hasAdUrl() {
        return !TextUtils.isEmpty(adUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_weikeqrcode;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        resId = intent.getStringExtra("ResId");
        title = intent.getStringExtra("Title");
        imgUrl = intent.getStringExtra("ImgUrl");
        jumpUrl = intent.getStringExtra("jumpurl");
        adId = intent.getStringExtra("adid");
        adUrl = intent.getStringExtra("url");


        if (!hasAdUrl()) {
            fl_advertising.setVisibility(View.GONE);
        } else {
            fl_advertising.setVisibility(View.VISIBLE);
            Glide.with(BaseApplication.context())
                    .load(adUrl)
                    .into(advertising);
        }
        WindowManager display = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = display.getDefaultDisplay().getWidth();
        int screenHeight = display.getDefaultDisplay().getHeight();
        // set params
        android.view.WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        double inches = ScreenUtils2.getScreenInches(this);
        // Screens over 7 inches get a window of 80% of the screen in each dimension, e.g.
        // 1920x1200 gives 1536x960; smaller screens get the full screen size, aligned left.
        if (inches > 7.0) {
            params.width = (int) ((screenWidth * 0.8));
            params.height = (int) ((screenHeight * 0.8));
        } else {
            params.width = screenWidth;
            params.height = screenHeight;
            getWindow().setGravity(Gravity.LEFT);

        }
        // The changed attributes take effect only once they are written back to the window.
        getWindow().setAttributes(params);

        // Plays the modal_in animation on the base view so the window slides or fades in as that
        // resource defines.
        modalAnimation = AnimationLoader.loadAnimation(BaseApplication.context(),
                R.anim.modal_in);
        mBaseView.startAnimation(modalAnimation);
        Glide.with(BaseApplication.context())
                .load(imgUrl)
                .into(mQrcode);
        // A long press asks for storage permission first and saves the ad image only once it is
        // granted; returning true consumes the press, so releasing it does not also open the ad
        // through clickAd.
        advertising.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PermissionHelper.requestPermissions(WeikeQrCode.this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        AdHelper.saveImageToGallery(WeikeQrCode.this, adUrl);
                    }
                }, PermissionHelper.STORAGE_PERMISSION);
                return true;
            }
        });
    }

    @OnClick(R.id.upload_qrcode_cancle)
    public void cancle() {
        close();
    }

    @OnClick(R.id.upload_qrcode_save)
    public void save() {
        // The JPEG goes to DCIM/Camera on external storage under a name from
        // StringUtils.createFileName.
        String file = Environment.getExternalStorageDirectory()+ "/DCIM/Camera/"
                + StringUtils.createFileName() + ".jpg";
        try {
            // Enabling the drawing cache lets getDrawingCache return a bitmap of what the
            // ImageView currently shows; it is switched off again after the file is written.
            mQrcode.setDrawingCacheEnabled(true);
            BitmapUtils2.saveBitmapToFile(this, file,
                    mQrcode.getDrawingCache(), 100);
            mQrcode.setDrawingCacheEnabled(false);
            // finish only marks the activity as finishing, so the media-scan broadcast and toast
            // below still run.
            close();
            // make the file appear in dcim.
            Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri =Uri.fromFile(new File(file));
            intent.setData(uri);
            sendBroadcast(intent);
            BaseApplication.showToast(getString(R.string.upload_qrcode_save_done));
        } catch (Exception e) {
            BaseApplication.showToast(getString(R.string.upload_qrcode_save_failure));
        }
    }

    @OnClick(R.id.upload_qrcode_share)
    public void share() {
        // Shares the resource id, title and QR image URL that came in the starting Intent.
        ShareHelper.shareVideo(BaseApplication.context(), resId, title, imgUrl);
    }

    @OnClick(R.id.advertising)
    public void clickAd(View view) {
        AdHelper.openAdUrl(this, jumpUrl, adId, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true reports Back as handled, so the base class never sees it and the
                // activity stays.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands result code 1049 with an empty data Intent to the caller's onActivityResult, then
     * finishes.
     */
    private void close() {
        Intent data = new Intent();
        setResult(1049, data);
        finish();
    }
}
