/*
 * Full-screen QR scanner activity. Once the layout is bound, it sizes the root view to the screen,
 * registers itself as the scanner's delegate and starts the camera with the scan frame shown. A
 * decoded code vibrates the phone for 200 ms and returns the text to the caller, while a camera
 * error or the close button ends the screen. destroy() releases the scanner once and clears its
 * field, and the lifecycle methods check that field before touching it.
 */
package com.lordanor.wkb.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;

public class Scan extends BaseActivity implements QRCodeView.Delegate{

    @Bind(R.id.zxingview)
    ZXingView mZXingView;
    @Bind(R.id.close)
    ImageView mClose;

    @Override
    protected int getLayoutId() {
        return R.layout.act_scan;
    }

    @Override
    public void initView() {
        // Uses the full width and height that ScreenUtil2.getSize reports, so the base view covers
        // the whole screen rather than its layout size.
        Point pt = ScreenUtil2.getSize(this);
        int w = pt.x;
        int h = pt.y;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        mBaseView.setLayoutParams(lp);
    }

    @Override
    public void initData() {
        mZXingView.setDelegate(this);
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        close(null);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        close(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @OnClick(R.id.close)
    public void close() {
        destroy();
        finish();
    }

    /**
     * Both the success and camera-error paths end here, returning result code 1027 with the
     * decoded text under "result", or null when the camera failed to open.
     */
    public void close(String result) {
        destroy();
        Intent intent =new Intent();
        intent.putExtra("result",result);
        this.setResult(1027, intent);
        finish();
    }

    @Override
    public void destroy() {
        // The null check and the clearing of the field make a second call do nothing, for example
        // onDestroy running after close.
        if (mZXingView != null) {
            mZXingView.stopCamera();
            mZXingView.onDestroy();
            mZXingView = null;
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) BaseApplication.context().getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mZXingView != null) {
            mZXingView.startCamera();
            mZXingView.startSpotAndShowRect();
        }
    }

    @Override
    protected void onStop() {
        if (mZXingView != null) {
            mZXingView.stopCamera();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy();
    }
}
