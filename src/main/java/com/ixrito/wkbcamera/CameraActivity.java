/*
 * Runs the live camera session: it sizes a TextureView preview to the requested aspect ratio,
 * feeds the camera into a SurfaceManager, and passes the encoder's frames to SenderHelper. Once
 * the texture is available, initPreviewSurface builds the SurfaceManager with a preview consumer,
 * then openCamera starts the camera into the manager's producer texture. onCameraOpened fits the
 * view and prepares the encoder, whose input surface becomes a second consumer through
 * onEncoderStateChange. Orientation events swap the record size and restart encoding, and the
 * close button, a remote shutdown or the activity going away all end in shutdown, which releases
 * the pipeline.
 */
package com.ixrito.wkbcamera;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.PermissionHelper;
import com.ixrito.wkbcamera.camera.Camera2HelperPro;
import com.ixrito.wkbcamera.camera.Camera2Listener;
import com.ixrito.wkbcamera.eocnde.Frame;
import com.ixrito.wkbcamera.eocnde.FrameListener;
import com.ixrito.wkbcamera.eocnde.H264EncoderHelper;
import com.ixrito.wkbcamera.opengl.Previewer;
import com.ixrito.wkbcamera.opengl.SurfaceManager;
import com.ixrito.wkbcamera.transmission.SenderHelper;
import com.ixrito.wkbcamera.utils.PreferencesUtil;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.ixrito.wkbcamera.utils.SensorUtils;

import app.dialog.CustomAlertDialog;

import java.io.IOException;

public class CameraActivity extends AppCompatActivity implements Camera2Listener,FrameListener, H264EncoderHelper.EncoderListener, SensorUtils.OrientationChangeListener {
    /**
     * Camera id handed to Camera2HelperPro on every open.
     */
    private final static String CAMERA_ID="1";
    private final static String TAG="########";
    /**
     * Widths start as the long side; the short sides are derived from ratio at runtime, and
     * recordWidth and recordHeight trade places to follow portrait or landscape.
     */
    private int cameraWidth=960;
    private int cameraHeight;
    private int previewWidth=960;
    private int previewHeight;
    private int recordWidth=800;
    private int recordHeight;
    private TextureView previewTexture;
    private ImageView close;
    private TextView signLight;
    /**
     * Long side over short side, from the ratio extra (16/9 if absent); every derived height or
     * width in this class divides or multiplies by it.
     */
    private float ratio;
    private Surface previewSurface;
    private SurfaceManager surfaceManager;
    private SensorUtils sensorUtils;
    /**
     * From the beauty extra; it picks a camera width of 960 or 1920 and is passed to
     * SurfaceManager.initialize.
     */
    private boolean beauty;
    @Override
    public void onCameraOpened(CameraDevice cameraDevice, String cameraId, final Size previewSize, final int displayOrientation,
                               final boolean isMirror) {
        // Hops to the UI thread because updatePreview changes the view's layout and transform; the
        // encoder is prepared only after the preview is sized.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePreview(previewSize, displayOrientation, isMirror);
                //创建编码器
                prepareEncoder();
            }
        });
    }

    /**
     * Asks for confirmation before closing; confirming calls shutdown(false), which also clears
     * the saved IP so CameraStart will not reconnect from cache on the next launch.
     */
    private void exitApp() {
        new CustomAlertDialog(this)
                .setTitle(getString(R.string.close_camera))
                .addCancel(new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlertDialog) {
                        customAlertDialog.close();
                    }
                })
                .addBtn(1, getString(R.string.close), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlertDialog) {
                        customAlertDialog.close();
                        shutdown(false);
                    }
                })
                .show();
    }

    @Override
    public void onPreview(byte[] y, byte[] u, byte[] v, Size previewSize, int stride) {
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onCameraError(Exception e) {
        Log.d(TAG, "camera error: " + e.getMessage());
    }
    /**
     * The first time the texture is ready, this builds the preview pipeline and opens the camera;
     * the other callbacks do nothing.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            initPreviewSurface(width, height);
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false leaves releasing the SurfaceTexture to this code rather than to the
            // TextureView.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Derives the preview and camera buffer sizes from the texture size and ratio, with the longer
     * side taken as the height. Example: a 1080x1920 texture at 16/9 gives width 1920, so
     * previewWidth 1080 and previewHeight 1920; the camera is 1920x1080, or 960x540 with beauty
     * on. Must run before openCamera, which reads the manager's producer texture.
     */
    private void initPreviewSurface(int width, int height) {
        if(width <= height){
            width = height;
        }
        previewWidth = (int)(width / ratio);
        previewHeight = width;
        cameraWidth = beauty ? 960 : 1920;
        cameraHeight = (int) (cameraWidth / ratio);
        // The preview consumer draws into the TextureView's own SurfaceTexture, at the size
        // computed above.
        previewSurface = new Surface(previewTexture.getSurfaceTexture());
        Previewer previewer = new Previewer();
        previewer.tag = "preview";
        previewer.surface = previewSurface;
        previewer.width = previewWidth;
        previewer.height = previewHeight;
        surfaceManager = new SurfaceManager(this);
        surfaceManager.addConsumer(previewer);
        surfaceManager.initialize(beauty);
    }

    /**
     * Configures Camera2HelperPro with the camera size, the current view size, SurfaceManager's
     * producer texture and the display rotation, but starts capture only once permissions are
     * granted. A start failure is shown as a toast instead of being thrown. Depends on
     * surfaceManager having been set by initPreviewSurface.
     */
    private void openCamera() {
        Camera2HelperPro.getInstance()
                .initialize(this, this, CAMERA_ID, cameraWidth, cameraHeight,
                        previewTexture.getWidth(),
                        previewTexture.getHeight(),
                        surfaceManager.getProducterSurfaceTexture(),
                        getWindowManager().getDefaultDisplay().getRotation());
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                try {
                    Camera2HelperPro.getInstance().start();
                } catch (Exception e) {
                    BaseApplication.showToastShort(e.getMessage());
                }
            }
        }, PermissionHelper.PERMISSIONS);
    }

    /**
     * Sets up the encoder at the record size, with this activity as both frame and state listener,
     * then switches it on.
     */
    private void prepareEncoder() {
        H264EncoderHelper.getInstance().initilaize(recordWidth, recordHeight, this, this);
        H264EncoderHelper.getInstance().setEncoderState(true);
    }

    /**
     * A non-null surface means the encoder accepts input: it is added to SurfaceManager as the
     * consumer tagged recoder, rotated by the current sensor degree, and the signal light turns
     * green. Null removes that same tag and turns the light red, so the two tag strings must
     * match.
     */
    @Override
    public void onEncoderStateChange(Surface surface) {
        if (surface != null) {
            Previewer recoder = new Previewer();
            recoder.tag = "recoder";
            recoder.surface = surface;
            recoder.width = recordWidth;
            recoder.height = recordHeight;
            recoder.degree = sensorUtils.getDegree();
            recoder.beauty = true;
            surfaceManager.addConsumer(recoder);
            signLight.setBackgroundColor(getResources().getColor(R.color.theme2_green));
        } else {
            surfaceManager.removeConsumer("recoder");
            signLight.setBackgroundColor(getResources().getColor(R.color.theme2_red));
        }
    }

    @Override
    public void onFrameAvailable(Frame frame) {
        // A failed send is handled by the stream sender: that frame is dropped, and encoding goes on.
        SenderHelper.getInstance().send(frame);
    }
    /**
     * Stops the sensor, then, only if the preview pipeline was built, tears down SurfaceManager,
     * the camera and the encoder in that order. When sendAck is false the user closed locally, so
     * a shutdown message is sent on a worker thread. The sender itself is released 500 ms later on
     * the UI thread, after that thread has been started.
     */
    private void release(boolean sendAck){
        sensorUtils.unregister();
        if (surfaceManager != null) {
            surfaceManager.destroy();
            Camera2HelperPro.getInstance().stop();
            H264EncoderHelper.getInstance().stop();
            if(!sendAck){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SenderHelper.getInstance().sendShutdown();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            previewTexture.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SenderHelper.getInstance().release();
                }
            }, 500);
        }
    }
    /**
     * sendAck is true when the server asked for shutdown or the activity is going away, and false
     * for the user's close button; only the false case clears the saved IP.
     */
    private void shutdown(boolean sendAck){
        if(!sendAck) PreferencesUtil.setIp("");
        release(sendAck);
        finish();

    }

    /**
     * Resizes the view to the camera ratio and sets a transform for the display rotation. The
     * height is the width times ratio; if that exceeds the longer screen side, the height becomes
     * point.y and the width is derived back from it. Example: a 1080-wide view at 16/9 asks for
     * 1920 high, which fits a 1080x2160 screen unchanged.
     */
    private void updatePreview(Size size, int previewOrientation, boolean isFlipHorizontal) {
        int displayOrientation = getWindowManager().getDefaultDisplay().getRotation();
        int viewWidth = previewTexture.getWidth();
        int viewHeight = previewTexture.getHeight();
        Point point = ScreenUtil2.getRealSize(this);
        int w = point.x, h = point.y;
        w = w > h ? w : h;
        viewHeight = (int)(viewWidth * ratio);
        if (viewHeight > w) {
            viewHeight = point.y;
            viewWidth = (int) (viewHeight / ratio);
        }
        // keep the view at the camera ratio
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        previewTexture.setLayoutParams(params);

        Matrix transform = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF decoderRect = new RectF(0, 0, size.getHeight(), size.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // In landscape the buffer rect, with width and height swapped, is centred on the view,
        // scaled to cover it, and rotated by 90*(rotation-2): -90 degrees for ROTATION_90 (value
        // 1) and 90 for ROTATION_270 (value 3).
        if (Surface.ROTATION_90 == displayOrientation || Surface.ROTATION_270 == displayOrientation) {
            decoderRect.offset(centerX - decoderRect.centerX(), centerY - decoderRect.centerY());
            transform.setRectToRect(viewRect, decoderRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / size.getHeight(), (float) viewWidth / size.getWidth());
            transform.postScale(scale, scale, centerX, centerY);
            transform.postRotate(90 * (displayOrientation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == displayOrientation) {
            // An upside-down display needs only a half turn about the centre.
            transform.postRotate(180, centerX, centerY);
        }
        previewTexture.setTransform(transform);

    }
    /**
     * Reads ratio and beauty, derives the record size and orients it to the screen: 800 wide at
     * 16/9 gives 800x450, which is swapped to 450x800 when the screen is taller than wide.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sensorUtils = new SensorUtils(this, this);
        sensorUtils.register();
        close=(ImageView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });
        signLight=(TextView)findViewById(R.id.signlight);
        previewTexture=(TextureView)findViewById(R.id.textture);
        Intent intent=getIntent();
        this.ratio=intent.getFloatExtra("ratio", 16f/9f);
        this.beauty = intent.getBooleanExtra("beauty", false);
        recordHeight = (int)(recordWidth / ratio);
        Point point = ScreenUtil2.getRealSize(this);
        int repeat = recordHeight;

        // The preview sizes set here are replaced by initPreviewSurface once the texture is
        // available.
        if (point.x > point.y) {
            previewWidth = point.x;
            previewHeight = (int)(previewWidth / ratio);
        } else {
            previewWidth = point.x;
            previewHeight = (int)(previewWidth * ratio);
           repeat =  recordWidth;

           recordWidth = recordHeight;
            recordHeight = repeat;
        }

        previewTexture.post(new Runnable() {
            @Override
            public void run() {
                previewTexture.setSurfaceTextureListener(surfaceTextureListener);
            }
        });
        // Registers under the key ACTIVITY, so a later registration with that key replaces this
        // one; a remote shutdown passes sendAck true, which keeps the saved IP.
        CommandHelper.getInstance().addListener("ACTIVITY", new CommandHelper.OnCommandListener() {
            @Override
            public void shutdown() {
                CameraActivity.this.shutdown(true);
            }

            @Override
            public void switchCamera() {
                Camera2HelperPro.getInstance().switchCamera();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When the texture already exists, as after a pause, the pipeline built earlier is reused
        // and only the camera is reopened; otherwise the listener builds it.
        if(previewTexture.isAvailable()){
            openCamera();
        }else{
            previewTexture.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    protected void onPause() {
        // Only a finishing activity ends the session here, and the saved IP is kept. Any other
        // pause, such as the permission dialog, keeps it and only closes the camera: onResume
        // opens the camera again, and onDestroy releases the rest.
        if (isFinishing()) shutdown(true);
        else Camera2HelperPro.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Covers destruction that onPause did not treat as finishing; sendAck is true, so the
        // saved IP is kept.
        shutdown(true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        // Back is consumed, so only the close dialog or a remote command can end the session.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A value of 0 or 8 forces a record size wider than tall, 1 or 9 forces one taller than wide,
     * and other values leave it as is. While encoding, the encoder is stopped, resized and
     * switched on again so the new size is used.
     */
    @Override
    public void onOrientationChange(int which) {
        if ((which == 0 || which == 8) && recordWidth < recordHeight
                || (which == 1 || which == 9) && recordWidth > recordHeight) {
            int tmp = recordWidth;
            recordWidth = recordHeight;
            recordHeight = tmp;
        }


        if (H264EncoderHelper.getInstance().isEncoding()) {
            H264EncoderHelper.getInstance().stop();
            H264EncoderHelper.getInstance().updateSize(recordWidth, recordHeight);
            H264EncoderHelper.getInstance().setEncoderState(true);
        }
    }
}
