/*
 * Runs a full-screen camera preview that takes one picture, saves it as a JPEG and returns its URI
 * to the caller. initView registers renderer callbacks that post size and error events to
 * cameraEventHandler, so layout changes and closing run on that handler's thread; it then starts
 * the preview with cameraPreviewParams. A pinch on fl_layout or a drag of the zoom SeekBar changes
 * the renderer's zoom, and mHandler hides the bar two seconds after the last change. The shutter's
 * picture callback decodes the image, mirrors it for the front camera, saves it and calls close(),
 * which hands back saveUri only if the save succeeded.
 */
package com.lordanor.wkb.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;

import lib.image.crop.util.BitmapSampling;
import app.crop.CropHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import net.calritix.camerapreview.BitmapTransforms;
import net.calritix.camerapreview.CameraParams;
import net.calritix.camerapreview.GLSurfaceViewRender;
import net.calritix.camerapreview.StateChangeListener;

public class CameraViewActivity extends BaseActivity {

    /**
     * Event codes carried under the "eventtype" key of messages sent to cameraEventHandler.
     */
    public static final int CAMERA_SIZE_CHANGE = 1;
    public static final int CAMERA_ERROR = 2;
    @Bind(R.id.suf_render)
    GLSurfaceViewRender sufRender;
    @Bind(R.id.tv_close)
    TextView tvClose;
    @Bind(R.id.iv_tack_picture)
    ImageView ivTakePicture;
    @Bind(R.id.iv_swap_camera)
    ImageView ivSwapCamera;
    @Bind(R.id.seek_zoom)
    SeekBar mZoomSeekBar;
    /**
     * Handles no messages of its own. It only times the delayed hide of the zoom bar, using
     * mZoomSeekBar as the token so those runnables can be cancelled together.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Shared preview settings: showSurface creates them, swapCamera flips frontFacing and restarts
     * with the same object, and pictureCallback reads width, height and frontFacing from it.
     */
    private CameraParams cameraPreviewParams;
    /*缩放控件layout布局*/
    @Bind(R.id.fl_layout)
    FrameLayout fl_layout;
    //缩放相关
    public static final int MODE_INIT = 0;
    /**
     * mode becomes MODE_ZOOM when a second finger lands. It returns to MODE_INIT only on the next
     * first-finger ACTION_DOWN, so it stays MODE_ZOOM after the fingers lift.
     */
    public static final int MODE_ZOOM = 1;
    private int mode = MODE_INIT; //初始状态
    /**
     * Finger distance at which the last zoom step was applied; it is reset on each applied step,
     * not on every move.
     */
    private float startDis;
    /**
     * Renderer callbacks send messages here instead of touching views, so the view work runs on
     * the thread this handler was created on. It always returns false.
     */
    private Handler cameraEventHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            int eventtype = data.getInt("eventtype");
            boolean handler = false;
            switch (eventtype) {
                case CAMERA_SIZE_CHANGE:
                    int cameraWidth = data.getInt("width");
                    int cameraHeight = data.getInt("height");
                    int displayHeight = ScreenUtil2.getSize(CameraViewActivity.this).y;
                    // Scales the preview to the screen height while keeping the camera's aspect
                    // ratio. For example, a 1080x1440 frame on a 2160-pixel-tall screen becomes
                    // 1080*1.5 = 1620 wide by 2160 tall.
                    if (cameraHeight != displayHeight) {
                        cameraWidth = (int) (cameraWidth * ((float) displayHeight / cameraHeight));
                        cameraHeight = displayHeight;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cameraWidth, cameraHeight);
                    sufRender.setLayoutParams(params);
                    break;
                case CAMERA_ERROR:
                    String msgString = data.getString("msg");
                    BaseApplication.showToast(msgString);
                    // A camera error ends the activity; close() stops the renderer first.
                    close();
                    break;
                default:
                    break;
            }
            return handler;
        }
    });
    private Bitmap mBitmap;
    private Uri saveUri;
    /**
     * Runs with the JPEG bytes requested by takePicture. The first decode, with inJustDecodeBounds
     * set, only reads the image size into opts, and the second decode reads the pixels at the
     * chosen sampling factor.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            BitmapFactory.Options opts = new BitmapFactory.Options();// 解析位图的附加条件
            opts.inJustDecodeBounds = true;// 设置成了true,不占用内存，只获取bitmap宽高
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int width = cameraPreviewParams.width;
            int height = cameraPreviewParams.height;
            // The shorter side and the area of the camera size are passed as limits, so the
            // sampled bitmap is scaled down toward that size rather than kept at full sensor
            // resolution.
            int inSampleSize = BitmapSampling.calculateInSampleSize(opts, width > height ? height : width, width * height);// 调用方法计算inSampleSize值
            opts.inSampleSize = inSampleSize;
            // 使用获取到的inSampleSize解析图片
            opts.inJustDecodeBounds = false;// 设置成了false,表示占用内存
            mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // Only front-facing pictures are mirrored; back-camera pictures are saved as decoded.
            if (cameraPreviewParams.frontFacing) {
                mBitmap = BitmapTransforms.mirror(mBitmap, -1, 1);
            }
            // Quality 100 asks for the highest JPEG quality. The bitmap is recycled right after
            // saving because nothing else reads it, and close() then returns the saved URI.
            saveJPGE_After(CameraViewActivity.this, mBitmap, 100);
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            close();
        }
    };

    /**
     * Handles both user drags and the setProgress calls made by the pinch code. Each change
     * applies the zoom, removes any pending hide posted with the same token, and starts a new
     * two-second hide timer.
     */
    private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            sufRender.setZoom(progress);
            mHandler.removeCallbacksAndMessages(mZoomSeekBar);
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mZoomSeekBar.setVisibility(View.GONE);
                }
            }, mZoomSeekBar, SystemClock.uptimeMillis() + 2000);
        }

    };

    /**
     * Asks the media scanner to index the file so gallery apps can list it; no MIME type or
     * completion callback is given.
     */
    public static void updateResources(Context context, String filePath) {
        String[] paths = new String[]{filePath};
        //通知相册更新
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_camera_view;
    }

    /**
     * Stops the renderer; called before closing and before restarting with the other camera.
     */
    public void hide() {

        sufRender.stop();
    }

    @Override
    public void initView() {
        super.initView();
        // Both listeners are set before showSurface starts the camera, so events raised while it
        // opens reach the handler.
        sufRender.setOnCameraOpenedListener(new GLSurfaceViewRender.CameraOpenedListener() {
            @Override
            public void opened(int width, int height) {
                Message msg = cameraEventHandler.obtainMessage();
                Bundle data = msg.getData();
                data.putInt("eventtype", CAMERA_SIZE_CHANGE);
                data.putInt("width", width);
                data.putInt("height", height);
                cameraEventHandler.sendMessage(msg);
            }
        });
        sufRender.setStateChangeListener(new StateChangeListener() {
            @Override
            public void onStateChange(String msg) {
                Message message = cameraEventHandler.obtainMessage();
                Bundle data = message.getData();
                data.putInt("eventtype", CAMERA_ERROR);
                data.putString("msg", msg);
                cameraEventHandler.sendMessage(message);
            }
        });
        showSurface();
        // The bar's range matches the renderer's zoom range, read after the preview has been
        // started.
        mZoomSeekBar.setMax(sufRender.getMaxZoom());
        mZoomSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        fl_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // setZoomData returns either true or null, so this listener always returns true
                // and fl_layout consumes every touch sequence.
                Boolean aBoolean = setZoomData(event);
                if (aBoolean != null) return aBoolean;
                return true;
            }
        });
    }

    /**
     * One handler serves the three views given debouncing listeners, told apart by view id.
     */
    @OnClick({R.id.iv_swap_camera, R.id.iv_tack_picture, R.id.tv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_swap_camera:
                swapCamera();
                break;
            case R.id.iv_tack_picture:
                // The picture arrives later in pictureCallback, which saves it and closes the
                // screen.
                sufRender.takePicture(pictureCallback);
                break;
            case R.id.tv_close:
                close();
                break;
        }
    }

    /**
     * Without a successful save, saveUri is null, setResult is never called and the caller gets
     * the default RESULT_CANCELED.
     */
    private void close() {
        hide();
        if (saveUri != null)
            setResultUri(saveUri.toString());
        finish();
    }

    private void setResultUri(String uri) {
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, uri));
    }

    @Nullable
    private Boolean setZoomData(MotionEvent event) {
        // ACTION_MASK strips the pointer-index bits, so a second finger's ACTION_POINTER_DOWN
        // matches whichever pointer it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_INIT;
                break;
            //多点触摸发生时触发
            case MotionEvent.ACTION_POINTER_DOWN:
                // Cancels any pending hide so the bar stays visible while pinching, then records
                // the two-finger distance as the baseline.
                if (mZoomSeekBar == null) return true;
                mHandler.removeCallbacksAndMessages(mZoomSeekBar);
                mZoomSeekBar.setVisibility(View.VISIBLE);
                mode = MODE_ZOOM;
                startDis = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ZOOM) {
                    // spacing reads pointers 0 and 1, so moves after a finger lifts are skipped.
                    if (event.getPointerCount() < 2) return true;
                    float endDis = spacing(event);// 结束距离
                    // Each 10 pixels of change in finger distance is one zoom step, truncated
                    // toward zero. For example, a baseline of 200 and a distance of 235 gives 3.5,
                    // so zoom rises by 3; a distance of 195 gives -0.5, which truncates to 0 and
                    // applies nothing.
                    int scale = (int) ((endDis - startDis) / 10f);  //距离每变化10，调整一次焦距
                    if (scale >= 1 || scale <= -1) {
                        int currentZoom = sufRender.getZoom(); //原焦距
                        int zoom = currentZoom + scale;  //将要设定的焦距
                        // Clamps the zoom to 0..getMaxZoom(); for example, current 28 plus 5 with
                        // a maximum of 30 sets 30.
                        if (zoom > sufRender.getMaxZoom()) {
                            zoom = sufRender.getMaxZoom();
                        }
                        if (zoom < 0) {
                            zoom = 0;
                        }
                        sufRender.setZoom(zoom);
                        // setProgress also fires onProgressChanged, which reapplies the same zoom
                        // and restarts the bar's hide timer.
                        mZoomSeekBar.setProgress(zoom);
                        // The baseline moves only after an applied step, so changes under 10
                        // pixels add up across several moves.
                        startDis = endDis;
                    } else return null;  //不调整
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_ZOOM) {
                    //2秒后隐藏缩放条
                    mHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            if (mZoomSeekBar != null) {
                                mZoomSeekBar.setVisibility(View.GONE);
                            }
                        }
                    }, mZoomSeekBar, SystemClock.uptimeMillis() + 2000);

                }
                break;
        }
        return null;
    }

    private void showSurface() {
        cameraPreviewParams = new CameraParams();
        // Requests a 1920x1440 preview from camera 0. A failure to start is only printed, and the
        // activity stays open.
        cameraPreviewParams.previewWidth = 1920;
        cameraPreviewParams.previewHeight = 1440;
        cameraPreviewParams.cameraId = 0;
        try {
            sufRender.start(cameraPreviewParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Euclidean distance between the first two pointers; for example, points (0,0) and (30,40)
     * give 50. Returns 0 for a null event.
     */
    private float spacing(MotionEvent event) {
        if (event == null) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Stops the current camera, flips frontFacing and restarts. If that start throws, the flag is
     * flipped back and the previous camera is started again, so the params keep matching the
     * running camera.
     */
    private void swapCamera() {
        hide();
        cameraPreviewParams.frontFacing = !cameraPreviewParams.frontFacing;
        try {
            sufRender.start(cameraPreviewParams);
        } catch (Exception e) {
            e.printStackTrace();
            cameraPreviewParams.frontFacing = !cameraPreviewParams.frontFacing;
            try {
                sufRender.start(cameraPreviewParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Takes a fresh output URI from CropHelper and replaces everything after its last dot with
     * ".jpeg"; for example, a URI ending in img.jpg ends up ending in img.jpeg.
     */
    public void refreshUri() {
        saveUri = CropHelper.createOutputUri();
        String tempUri = saveUri.toString();
        saveUri = Uri.parse(tempUri.substring(0, tempUri.lastIndexOf('.')) + ".jpeg");
    }

    /**
     * Writes the bitmap as JPEG to a new saveUri through the content resolver, then asks the media
     * scanner to index its path. The stream is flushed only when compress succeeds and is closed
     * in every case. An I/O failure sets saveUri to null so close() returns no result. The context
     * argument is used only for the scan.
     */
    public void saveJPGE_After(Context context, Bitmap bitmap, int quality) {
        refreshUri();
        try {
            OutputStream out = getContentResolver().openOutputStream(saveUri);
            if (out != null) {
                try {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                        out.flush();
                    }
                } finally {
                    out.close();
                }
            }
            updateResources(context, saveUri.getPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            saveUri = null;
        } catch (IOException e) {
            e.printStackTrace();
            saveUri = null;
        }
    }

}
