/*
 * A floating camera preview panel that hosts one decoder view inside its image wrapper and moves,
 * resizes and zooms itself through its FrameLayout margins and size. start() builds a decoder
 * through DecoderFactory from the params' src, adds the decoder's view to the wrapper and starts
 * it, then shows the panel 500 ms later at the geometry saved in CameraParams. Touches show the
 * option bar and restart an idle timer that hides it again. When zoomIn is off, touches drag the
 * panel or resize it from the bottom-right corner. Each drag or resize writes its result back into
 * CameraParams so showPreview and restoreNormalLayout reopen at the same place. The scale button
 * switches between a layout that fits the preview area and the saved layout, and close() hides the
 * panel, stops the decoder and reports the params to the listener.
 */
package net.calritix.camerapreview;

import com.lordanor.wkb.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.DrawableIds;
import app.dialog.ViewIds;
import common.util.timer.IdleTimer;
import net.calritix.camerapreview.listener.CameraPreviewListener;

public class CameraView extends FrameLayout implements DecoderListener {

    private FrameLayout imageWrapper;
    private LinearLayout optionsLayout;
    private ImageView closeView;
    private ImageView swapView;
    private ImageView scaleView;
    private IdleTimer idleTimer;
    private PreviewDecoder decoder;
    private CameraParams previewConfig;
    private CameraPreviewListener cameraPreviewListener;
    /**
     * Starts true so that init's setPortrait(false) passes the unchanged-value guard and builds
     * the option bar once.
     */
    private boolean portrait = true;
    /**
     * Stays false until the delayed show in start has run, and close resets it; while false,
     * onTouchEvent swallows every touch.
     */
    private boolean previewReady;

    /**
     * lastX/lastY hold the previous touch position inside the view, and downX/downY hold the
     * position at ACTION_DOWN; both are in view-local coordinates.
     */
    private float lastX, lastY, downX, downY;
    /**
     * Set at ACTION_DOWN from touchZone(); only 2 (bottom-right) resizes, and every other value,
     * including -1, drags.
     */
    private int touchZone = -1;
    /**
     * Frame size of the active camera, filled by updatePreviewSize and used only for its aspect
     * ratio.
     */
    private int previewWidth, previewHeight;

    /**
     * Shared by the close, swap, scale and cut image views; it dispatches on the clicked view's
     * id.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == ViewIds.preview_close) {
                close();
            } else if (i == ViewIds.preview_swap) {
                try {
                    // Switching restarts the decoder with the opposite camera flag; a failure is
                    // printed and the panel stays as it is.
                    decoder.switchCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == ViewIds.preview_scale) {
                // zoomIn is flipped in the params first, so setZoomed and the touch handler both
                // read the new value; while it is true, dragging and resizing are disabled.
                previewConfig.zoomIn = !previewConfig.zoomIn;
                setZoomed(previewConfig.zoomIn);
            }
        }
    };

    public CameraView(Context context) {
        super(context);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 判断触控区域
     *
     * @return 0,1,2,3 对应左上, 右上, 右下, 左下角, 其余为 -1
     */
    private int touchZone(float x1, float y1) {
        // Uses the layout-param size rather than the measured size, so the panel must already have
        // explicit pixel width and height. The corners are 100 px squares: on a 400x300 panel, a
        // touch at (350, 250) fails the top-right test because 250 is not below 100, then passes
        // bottom-right (50 < 100, 50 < 100) and returns 2.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        float width = params.width;
        float height = params.height;

        int defaultOffset = 100;
        if (x1 < defaultOffset && y1 < defaultOffset) {
            return 0;
        } else if (width - x1 < defaultOffset && y1 < defaultOffset) {
            return 1;
        } else if (width - x1 < defaultOffset && height - y1 < defaultOffset) {
            return 2;
        } else if (x1 < defaultOffset && height - y1 < defaultOffset) {
            return 3;
        } else {
            return -1;
        }
    }

    private int measureHeight(LinearLayout layout) {
        // The two WRAP_CONTENT constants are passed straight in as the measure specs.
        layout.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return layout.getMeasuredHeight();
    }

    private void init(Context context) {
        // Attaches the inflated layout to this FrameLayout, so the findViewById calls below find
        // its children.
        LayoutInflater.from(context).inflate(R.layout.view_camera_, this, true);

        // The panel stays hidden until start's delayed runnable makes it visible.
        this.setVisibility(View.GONE);
        previewReady = false;

        imageWrapper = (FrameLayout) findViewById(ViewIds.preview_image_wrapper);
        optionsLayout = (LinearLayout) findViewById(ViewIds.preview_options);

        closeView = (ImageView) findViewById(ViewIds.preview_close);
        closeView.setOnClickListener(clickListener);

        swapView = (ImageView) findViewById(ViewIds.preview_swap);
        swapView.setOnClickListener(clickListener);

        scaleView = (ImageView) findViewById(ViewIds.preview_scale);
        scaleView.setOnClickListener(clickListener);

        ImageView cutView = (ImageView) findViewById(ViewIds.preview_cut);
        cutView.setOnClickListener(clickListener);

        // onNoOperate hides the option bar; onTouchEvent and showPreview call onOperate to restart
        // the countdown, which is constructed with 2000.
        idleTimer = new IdleTimer(2000) {
            @Override
            public void onNoOperate() {
                setOptionsVisible(false);
            }
        };

        // Because the field starts true, this lays the bar out horizontally in the order scale,
        // swap, close.
        setPortrait(false);
    }

    private void dragOrResize(float dx, float dy) {
        // Refreshes previewWidth/previewHeight so the aspect ratio matches the camera that is open
        // now.
        updatePreviewSize();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        // 边界
        float maxLeft = (previewConfig.maxWidth - params.width);
        float maxTop = previewConfig.maxHeight - params.height;
        float resLeft = params.leftMargin;
        float resTop = params.topMargin;
        float resWidth = params.width;
        float resHeight = params.height;
        // Height-to-width ratio used to keep the resize proportional: a 640x480 frame gives 0.75,
        // so growing the width from 400 by dx=20 gives 420x315.
        float scale = previewHeight / (float) previewWidth;
        if (touchZone == 2) {
            // 右下角放大
            resWidth += dx;
            resHeight = resWidth * scale;
            int minSize = previewConfig.minSize;
            // A resize that would push past the right or bottom edge of the allowed area is
            // dropped entirely, not clamped.
            if (resLeft + resWidth > previewConfig.maxWidth
                    || resTop + resHeight > previewConfig.maxHeight) {
                return;
            }
            // The minimum height is minSize scaled by the same aspect ratio, so both checks refer
            // to one minimum width.
            if (resWidth < minSize || resHeight < minSize * (previewHeight / (float) previewWidth)) {
                return;
            }
        } else {
            // 直接移动
            resLeft = resLeft + lastX + dx - downX;
            resTop = resTop + lastY + dy - downY;
        }

        // 边界
        resLeft = resLeft < 0 ? 0 : resLeft;
        resLeft = resLeft > maxLeft ? maxLeft : resLeft;
        resTop = resTop < 0 ? 0 : resTop;
        resTop = resTop > maxTop ? maxTop : resTop;

        // Values are truncated to whole pixels when applied.
        params.leftMargin = (int) resLeft;
        params.topMargin = (int) resTop;
        params.width = (int) resWidth;
        params.height = (int) resHeight;
        this.setLayoutParams(params);

        // Saving the geometry lets showPreview and restoreNormalLayout put the panel back here
        // later.
        previewConfig.savedLeft = (int) resLeft;
        previewConfig.savedTop = (int) resTop;
        previewConfig.savedWidth = (int) resWidth;
        previewConfig.savedHeight = (int) resHeight;
    }

    /**
     * Rebuilds the option bar only when the orientation really changes. Portrait stacks close,
     * swap, scale vertically, and landscape lines up scale, swap, close horizontally.
     */
    private void setPortrait(boolean portrait) {
        if (this.portrait == portrait) {
            return;
        }
        this.portrait = portrait;
        optionsLayout.setOrientation(portrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        optionsLayout.removeAllViews();
        if (portrait) {
            optionsLayout.addView(closeView);
            optionsLayout.addView(swapView);
            optionsLayout.addView(scaleView);
        } else {
            optionsLayout.addView(scaleView);
            optionsLayout.addView(swapView);
            optionsLayout.addView(closeView);
        }
    }

    private void setOptionsVisible(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        optionsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Chooses between the two sizes the decoders record in openCamera: the zoomed pair after a
     * camera switch has set zoomed, and the normal pair otherwise. Zoomed is not the zoomIn fit
     * flag.
     */
    private void updatePreviewSize() {
        if (previewConfig.zoomed) {
            previewWidth = previewConfig.zoomedWidth;
            previewHeight = previewConfig.zoomedHeight;
        } else {
            previewWidth = previewConfig.normalWidth;
            previewHeight = previewConfig.normalHeight;
        }
    }

    /**
     * 还原预览大小
     */
    private void restoreNormalLayout() {
        updatePreviewSize();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) CameraView.this.getLayoutParams();
        layoutParams.leftMargin = previewConfig.savedLeft;
        layoutParams.topMargin = previewConfig.savedTop;
        layoutParams.width = previewConfig.savedWidth;
        layoutParams.height = previewConfig.savedHeight;
        CameraView.this.setLayoutParams(layoutParams);

        scaleView.setImageResource(DrawableIds.camera_zoom_out);
    }

    /**
     * Orients the option bar from the params, restores the saved geometry, then shows the bar and
     * starts the idle countdown.
     */
    private void showPreview() {
        setPortrait(previewConfig.portrait);
        updatePreviewSize();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) CameraView.this.getLayoutParams();
        params.leftMargin = previewConfig.savedLeft;
        params.topMargin = previewConfig.savedTop;
        params.width = previewConfig.savedWidth;
        params.height = previewConfig.savedHeight;

        CameraView.this.setLayoutParams(params);

        measureHeight(optionsLayout);

        // The icon shows zoom-in while the fit layout is active and zoom-out otherwise, matching
        // the icons set by fitPreviewToView and restoreNormalLayout.
        scaleView.setImageResource(previewConfig.zoomIn ?
              DrawableIds.camera_zoom_in : DrawableIds.camera_zoom_out);
        setOptionsVisible(true);
        idleTimer.onOperate();
    }

    /**
     * 按比例铺满预览区域
     */
    private void fitPreviewToView() {
        // Scales the frame to the largest size that fits the allowed area at its own aspect ratio,
        // then centers it on the other axis. Example: with an area of 1000x600 and a 640x480
        // frame, the width fit gives a height of 750, which is not below 600. The height fit then
        // gives a width of 800, so the panel becomes 800x600 with left margin 100 and top margin
        // 0.
        updatePreviewSize();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) CameraView.this.getLayoutParams();
        float maxWidth = previewConfig.maxWidth; // 宽向适应
        float maxHeight = previewConfig.maxHeight;
        float height = previewHeight * maxWidth / previewWidth;
        if (height < maxHeight) {
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = (int) ((maxHeight - height) / 2);

            layoutParams.width = (int) maxWidth;
            layoutParams.height = (int) height;
        } else {
            float width = previewWidth * maxHeight / previewHeight;
            layoutParams.leftMargin = (int) ((maxWidth - width) / 2);
            layoutParams.topMargin = 0;

            layoutParams.width = (int) width;
            layoutParams.height = (int) maxHeight;
        }
        CameraView.this.setLayoutParams(layoutParams);

        // Nothing is written to the saved fields, so the dragged geometry survives the fit.
        scaleView.setImageResource(DrawableIds.camera_zoom_in);
    }

    public void close() {
        // Hides first and then stops the decoder and clears the wrapper; any exception on the way
        // is printed, which skips the steps after it, including the listener call.
        try {
            this.setVisibility(GONE);
            decoder.stop();
            previewReady = false;
            imageWrapper.removeAllViews();
            if (cameraPreviewListener != null) {
                cameraPreviewListener.onPreviewClosed(previewConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDecoderState(int state) {
    }

    @Override
    public void onDecoderSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) CameraView.this.getLayoutParams();
        int maxW = layoutParams.width;
        maxW = maxW > previewConfig.maxWidth ? previewConfig.maxWidth : maxW;
        // 按比例放大
        float scale = width / (float) height;
        int h = (int) (maxW / scale);
        int w = maxW;
        if (h > previewConfig.maxHeight) {
            h = previewConfig.maxHeight;
            w = (int) (h * scale);
        }
        layoutParams.width = w;
        layoutParams.height = h;
        previewConfig.setLandscape(width > height);

        // 成功后设置预览大小
        updatePreviewSize();

        CameraView.this.setLayoutParams(layoutParams);
    }

    /**
     * Any decoder already running is stopped, and its view removed, before the new one is created.
     * Exceptions from creation or start reach the caller, and then the delayed show is never
     * posted.
     */
    public void start(CameraParams props) throws Exception {
        previewConfig = props;
        if (decoder != null) {
            decoder.stop();
        }
        imageWrapper.removeAllViews();
        decoder = DecoderFactory.create(imageWrapper.getContext(), previewConfig.src);
        decoder.setDecoderListener(this);
        imageWrapper.addView(decoder.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        decoder.start(props);

        // After 500 ms on the view's handler, the panel is laid out, fitted if zoomIn is set,
        // shown and marked ready for touches.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showPreview();
                // Runs after showPreview so that a fit layout replaces the saved geometry when
                // zoomIn is on.
                setZoomed(previewConfig.zoomIn);
                setVisibility(VISIBLE);
                previewReady = true;
            }
        }, 500);
    }

    /**
     * 设置预览缩放
     */
    public void setZoomed(boolean zoomed) {
        if (zoomed) {
            fitPreviewToView();
        } else {
            restoreNormalLayout();
        }
    }

    /**
     * Sets the area used for clamping drags and resizes and for fitting; it is ignored before
     * start because previewConfig is still null.
     */
    public void setPreviewSize(int width, int height) {
        if (previewConfig == null) {
            return;
        }
        previewConfig.maxHeight = height;
        previewConfig.maxWidth = width;
    }

    /**
     * 是否缩放模式
     */
    public boolean isZoomed() {
        // Reports the zoomed flag that the decoders flip in switchCamera, not the zoomIn fit flag.
        return previewConfig.zoomed;
    }

    public void pauseDecoder() {
        decoder.stop();
    }

    public void resumeDecoder() {
        try {
            decoder.start(previewConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is still consumed so that touches before the panel is ready don't fall through
        // to views beneath it.
        if (!previewReady) {
            return true;
        }
        /*
          预览: 显示操作栏, 2s 无操作后隐藏
          非全局预览: 拖动 = move, 右下角拉伸 = resize
         */
        setOptionsVisible(true);
        idleTimer.onOperate();

        // In fit mode a touch only shows the bar.
        if (previewConfig.zoomIn) { // 全局预览禁止拖动和拉伸
            return true;
        }

        // Only the first pointer is tracked; multi-touch is treated as a one-finger gesture.
        float curX = event.getX(0);
        float curY = event.getY(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = curX;
                lastY = curY;
                downX = curX;
                downY = curY;
                // The resize corner is chosen once, at touch-down, and holds for the whole
                // gesture.
                touchZone = touchZone(curX, curY);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX/lastY are updated after the call because dragOrResize reads the previous
                // values.
                dragOrResize(curX - lastX, curY - lastY);
                lastX = curX;
                lastY = curY;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    public void setCameraPreviewListener(CameraPreviewListener cameraPreviewListener) {
        this.cameraPreviewListener = cameraPreviewListener;
    }
}
