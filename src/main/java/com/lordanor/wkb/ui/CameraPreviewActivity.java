/*
 * Runs a full-screen camera preview that captures one photo and returns it to the caller as a JPEG
 * whose URI is in the "output" extra. onCreate locks orientation and reads the "canswap" extra,
 * findView wires the buttons, onResume starts the camera once permissions are granted, and onPause
 * stops it. A captured frame is handed to a lazily created background HandlerThread. There it is
 * decoded, rotated when needed and cropped to the preview's shape before it is written. The
 * volatile takingPhoto flag is shared by the UI thread and that worker thread to allow only one
 * capture at a time.
 */
package com.lordanor.wkb.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.CameraView;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.BitmapUtils2;
import com.luck.picture.lib.permissions.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.math.StringUtils;

import app.crop.CropHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CameraPreviewActivity extends BaseActivity {
    private static final String TAG = "CameraPreviewActivity";
    /**
     * JPEG quality passed to compress for the returned image; the gallery copy in saveToPhotos
     * uses 100 instead.
     */
    private static final int COMPRESS_DELTA = 90;
    private boolean canSwap;

    private CameraView mCameraView;
    private Handler mBackgroundHandler;

    //屏幕切换图标
    private View switch_cam;

    //闪光灯
    private static final int[] FLASH_OPTIONS = {
            CameraView.FLASH_AUTO,
            CameraView.FLASH_OFF,
            CameraView.FLASH_ON
    };

    //自动,关,开
    private static final int[] FLASH_ICONS = {
            R.drawable.icon_flash_auto,
            R.drawable.ic_flash_off,
            R.drawable.ic_flash_on,
    };
    /**
     * Index shared by FLASH_OPTIONS and FLASH_ICONS, which are parallel arrays; it starts at 0,
     * the auto entry.
     */
    private int mCurrentFlash;
    private View switch_flash;
    private View close;

    private volatile boolean takingPhoto = false;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_picture:
                    if (mCameraView != null) {
                        // A second tap while a capture is still being processed is ignored.
                        if (takingPhoto) return;
                        takingPhoto = true;
                        mCameraView.takePicture();
                    }
                    break;
                case R.id.switch_cam:
                    if (mCameraView != null) {
                        int facing = mCameraView.getFacing();
                        mCameraView.setFacing(facing == CameraView.FACING_FRONT ?
                                CameraView.FACING_BACK : CameraView.FACING_FRONT);
                    }
                    break;
                case R.id.switch_flash:
                    if (mCameraView != null) {
                        // Cycles the index 0, 1, 2, 0, so auto goes to off, then on, then back to
                        // auto, updating the icon and the camera together.
                        mCurrentFlash = (mCurrentFlash + 1) % FLASH_OPTIONS.length;
                        switch_flash.setBackgroundResource(FLASH_ICONS[mCurrentFlash]);
                        mCameraView.setFlash(FLASH_OPTIONS[mCurrentFlash]);
                    }
                    break;

                case R.id.close:
                    finish();
                    break;
            }
        }
    };

    private CameraView.Callback mCallback = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d(TAG, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // The callback only queues work, so decoding, rotating and writing the file all run
            // off the UI thread.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    // takingPhoto turns true when the shutter is tapped. It
                    // turns false again if writing fails or the screen pauses; on success the
                    // activity finishes.
                    takingPhoto = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    OutputStream os = null;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Log.i(TAG,"bitmap:WIDTH="+width + "HEIGHT="+height);
                    //正在使用横屏,竖屏锁定
                    boolean isPortraitLock = DeviceUtils.isPortrait();

                    // Rotates only when the screen is locked to portrait and the decoded frame is
                    // wider than tall; for example, 4000x3000 becomes 3000x4000.
                    if(isPortraitLock && width>height){
                        //将图片转换为正方向
                        Matrix m = new Matrix();
                        m.reset();
                        //前置摄像头反方向旋转
                        m.postRotate(mCameraView.getFacing() == CameraView.FACING_FRONT ? -90 : 90);

                        Bitmap tempBm = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
                        // The unrotated original is no longer needed once the rotated copy exists,
                        // so it is recycled at once.
                        bitmap.recycle();
                        bitmap = tempBm;
                    }

                    // The cropped copy is what gets written to the returned URI, while the
                    // uncropped bitmap is kept for the gallery copy.
                    Bitmap firstBm = firstCrop(bitmap);

                    try {
                        Uri uri = CropHelper.createOutputUri();
                        os = getContentResolver().openOutputStream(uri);
                        // Flushing and closing happen only when the stream opened and compression
                        // reported success.
                        if (os != null && firstBm.compress(Bitmap.CompressFormat.JPEG, COMPRESS_DELTA, os)) {
                            os.flush();
                            os.close();
                        }
                        MediaScannerConnection.scanFile(CameraPreviewActivity.this, new String[]{uri.getPath()}, null, null);
                        // The caller receives the URI as a string under the "output" key, and
                        // finish runs on this worker thread.
                        setResult(RESULT_OK, new Intent().putExtra("output", uri.toString()));
                        finish();
                    } catch (IOException e) {

                        Log.w(TAG,e.getMessage());

                        takingPhoto = false;

                    } finally {
                        if (os != null) {
                            try {
                                // Stores the rotated but uncropped bitmap in the public gallery,
                                // in addition to the cropped file.
                                saveToPhotos(bitmap);
                                os.close();
                                firstBm.recycle();
                            } catch (IOException e) {
                                // Ignore
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * 首次裁剪,裁剪成相机的宽高比
     */
    private Bitmap firstCrop(Bitmap bm) {
        int sourceWidth = bm.getWidth();
        int sourceHeight = bm.getHeight();
        int targetWidth = mCameraView.getMeasuredWidth();
        int targetHeight = mCameraView.getMeasuredHeight();

        float rs = sourceWidth * 1.0f / sourceHeight;
        float rt = targetWidth * 1.0f / targetHeight;

        float sourceCropWidth = sourceWidth;
        float sourceCropHeight = sourceHeight;
        if (rs > rt) {
            sourceCropWidth = sourceCropHeight * rt;
        } else {
            sourceCropHeight = sourceCropWidth / rt;
        }

        // Clamps to the source size so createBitmap is never asked for a region larger than the
        // bitmap.
        sourceCropWidth = sourceCropWidth >= sourceWidth ? sourceWidth : sourceCropWidth;
        sourceCropHeight = sourceCropHeight >= sourceHeight ? sourceHeight : sourceCropHeight;

        return Bitmap.createBitmap(bm, 0, 0, (int) sourceCropWidth, (int) sourceCropHeight);
    }

    /**
     * The thread is created on first use, which is the first picture, and is reused for later ones
     * until onDestroy quits its looper.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_camera_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //正在使用横屏,竖屏锁定
        boolean isPortraitLock =DeviceUtils.isPortrait();
        //竖屏锁定
        setRequestedOrientation(isPortraitLock?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getIntentData();
        super.onCreate(savedInstanceState);
    }

    private void getIntentData() {
        // When the extra is absent, camera switching is allowed.
        canSwap = getIntent().getBooleanExtra("canswap", true);
    }

    @Override
    public void initView() {
        super.initView();
        findView();
    }

    private void findView() {
        mCameraView = (CameraView) findViewById(R.id.camera);
        if (mCameraView != null) {
            //全屏
            int screenHeight = ScreenUtils2.getScreenHeight(BaseApplication.context());
            int screenWidth = ScreenUtils2.getScreenWidth(BaseApplication.context());

            // The ratio is always given long side first, so a 1080x2340 screen yields 2340:1080
            // whichever way it is held.
            mCameraView.setAspectRatio(AspectRatio.of(Math.max(screenHeight, screenWidth), Math.min(screenHeight, screenWidth)));
            mCameraView.addCallback(mCallback);
        }
        View take_picture = findViewById(R.id.take_picture);
        if (take_picture != null) {
            take_picture.setOnClickListener(mOnClickListener);


            // The new params replace any rules set in the layout file, centring the shutter and
            // aligning it to the bottom with a 20dp right margin.
            if(DeviceUtils.isPortrait()){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = ScreenUtils2.dpToPx(20.0f);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                take_picture.setLayoutParams(layoutParams);
            }



        }

        switch_cam = findViewById(R.id.switch_cam);
        // When switching is disabled, the button stays INVISIBLE rather than GONE, so it still
        // takes up its space, and no listener is attached.
        if (canSwap) {
            switch_cam.setVisibility(View.VISIBLE);
            switch_cam.setOnClickListener(mOnClickListener);
        } else {
            switch_cam.setVisibility(View.INVISIBLE);
        }


        switch_flash = findViewById(R.id.switch_flash);
        if (switch_flash != null) {
            switch_flash.setOnClickListener(mOnClickListener);
        }

        //关闭
        close = findViewById(R.id.close);
        if(close!=null){
            close.setOnClickListener(mOnClickListener);
        }
    }

    //保存到相册
    private void saveToPhotos(Bitmap bitmap) throws IOException {
        //保存图片
        String timeStamp = StringUtils.createFileName();
        // The file goes under the external storage DCIM/Camera folder, named by
        // StringUtils.createFileName with a .jpg suffix.
        String filePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + timeStamp + ".jpg";
        BitmapUtils2.saveBitmapToFile(this, filePath, bitmap, 100);

        //发送更改广播
        Intent intent = new Intent();
        // The scan broadcast lets the media store index the new file so gallery apps can see it.
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        sendBroadcast(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();

        RxPermissions permissionsChecker = new RxPermissions(this);
        // Permissions are requested again on every resume. The camera is started only when the
        // emitted value is true; otherwise the preview stays closed and nothing is shown.
        permissionsChecker.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean value) {
                        if (value) {

                            try {
                                mCameraView.start();

                            } catch (Exception e) {
                                // A failure to open the camera does not close the screen; its
                                // message is shown in a toast instead.
                                BaseApplication.showToast("打开相机失败,错误信息:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    @Override
    protected void onPause() {
        // This pairs with start in onResume, so the camera is released whenever the activity
        // leaves the foreground. A picture still pending then never arrives, so the shutter is
        // freed again.
        mCameraView.stop();
        takingPhoto = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely, on API 18 and later, still runs messages that are already due, so a
                // save in progress can complete. On older versions, quit drops the pending
                // messages.
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            // Clearing the field means any later getBackgroundHandler call would create a fresh
            // thread.
            mBackgroundHandler = null;
        }
    }
}
