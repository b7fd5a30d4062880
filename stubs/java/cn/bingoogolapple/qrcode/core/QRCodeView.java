// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode, not on Maven Central): previews
// the back camera with the platform android.hardware.Camera API, decodes preview frames with ZXing
// while spotting, and tells its Delegate what it read, or that the camera failed, or that the
// scene turned dark or light.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

public class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        default void onCameraAmbientBrightnessChanged(boolean isDark) {
        }
    }

    private static final int DARK_LUMA = 60;
    private final SurfaceView preview;
    private final View scanRect;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private Camera camera;
    private boolean spotting;
    private boolean decoding;
    private Boolean dark;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanRect = new ScanRect(context);
        scanRect.setVisibility(GONE);
        addView(scanRect, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (camera != null) camera.stopPreview();
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open();
            if (camera == null) throw new RuntimeException("no back camera");
        } catch (RuntimeException e) {
            camera = null;
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        startPreview();
    }

    /**
     * Unlike BGAQRCode, where stopping the camera also hides the scan rect, this stub leaves the
     * rect as it was; only spotting and the camera are stopped.
     */
    public void stopCamera() {
        stopSpot();
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void showScanRect() {
        scanRect.setVisibility(VISIBLE);
    }

    /**
     * Unlike BGAQRCode, whose startSpot also opens the camera, this stub only sets the flag and
     * the frame callback, so no frames are decoded until startCamera has been called.
     */
    public void startSpot() {
        spotting = true;
        if (camera != null) camera.setPreviewCallback(this);
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpot() {
        spotting = false;
        if (camera != null) camera.setPreviewCallback(null);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private void startPreview() {
        Surface surface = preview.getHolder().getSurface();
        if (camera == null || surface == null || !surface.isValid()) return;
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            if (spotting) camera.setPreviewCallback(this);
        } catch (IOException e) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!spotting || decoding || data == null) return;
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decoding = true;
        new Thread(() -> {
            boolean isDark = averageLuma(data, size.width * size.height) < DARK_LUMA;
            String text = decode(data, size.width, size.height);
            main.post(() -> {
                decoding = false;
                if (delegate == null) return;
                if (dark == null || dark != isDark) {
                    dark = isDark;
                    delegate.onCameraAmbientBrightnessChanged(isDark);
                }
                if (text != null && spotting) {
                    stopSpot();
                    delegate.onScanQRCodeSuccess(text);
                }
            });
        }).start();
    }

    private static int averageLuma(byte[] nv21, int pixels) {
        long sum = 0;
        int step = Math.max(1, pixels / 1000), n = 0;
        for (int i = 0; i < pixels && i < nv21.length; i += step, n++) sum += nv21[i] & 0xff;
        return n == 0 ? 0 : (int) (sum / n);
    }

    /** The text of a code found in the NV21 frame, or null. */
    protected String decode(byte[] nv21, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /** A square frame in the middle of the preview showing where to hold the code. */
    private static class ScanRect extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanRect(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float l = (getWidth() - side) / 2, t = (getHeight() - side) / 2;
            canvas.drawRect(l, t, l + side, t + side, paint);
        }
    }
}
