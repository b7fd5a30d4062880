/*
 * Floating camera window that holds one video view in a 4:3 container, with a hover layer showing
 * name, countdown, flower count and buttons whose clicks are forwarded to
 * OnFloatCameraClickListener. Tapping the window toggles the options overlay and cover, and a
 * shared runnable hides them three seconds after they appear. The video is placed through
 * addSurfaceView, which also sets the 4:3 box and the minimum size. scale(), called by the base
 * class when the bottom-right corner is dragged, resizes the video, container and hover together
 * within those limits.
 */
package com.lordanor.wkb.live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordanor.wkb.R;

public class FloatCameraView extends BaseLivingFloatingView {
    private ViewGroup surface_container;
    private ImageView iv_close_camera;
    private View iv_move;
    private AppCompatTextView tv_name;
    private AppCompatTextView tv_countdown;
    private View iv_connect;

    private ViewGroup hover;
    private ImageView iv_cover;
    private View options;
    private View iv_closed_camera_hover;
    private View ll_flower;
    private AppCompatTextView tv_flower_num;
    private OnFloatCameraClickListener onFloatCameraClickListener;
    /**
     * Size passed to the last addSurfaceView call; reused by addSurfaceView(View) and 0 until the
     * first five-argument call.
     */
    private int width;
    private int height;
    /**
     * Exclusive upper bounds for the size scale() may set.
     */
    private int maxWidth;
    private int maxHeight;
    private View root;

    public FloatCameraView(@NonNull Context context) {
        this(context, null);
    }

    public FloatCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void addSurfaceView(int width, int height, View view) {
        // Only one video view is kept; any previous one is removed first.
        surface_container.removeAllViews();
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                // A view still attached elsewhere must be detached before addView; when that
                // parent is a FrameLayout, all of its children are removed with it.
                if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeAllViews();
                }
                surface_container.removeAllViews();
            }
            surface_container.addView(view, new FrameLayout.LayoutParams(width, height));
        }
    }

    private void delayHideOptions() {
        // The runnable is cached as a tag, so repeated calls cancel and re-post the same instance,
        // and each call restarts the three-second timer.
        Runnable runnable = (Runnable) options.getTag(R.id.tag_runnable);
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    options.setVisibility(View.INVISIBLE);
                    iv_cover.setVisibility(View.INVISIBLE);
                }
            };
            options.setTag(R.id.tag_runnable, runnable);
        }
        options.removeCallbacks(runnable);
        options.postDelayed(runnable, 3000);
    }

    private void findView() {
        surface_container = (ViewGroup) findViewById(R.id.surface_container);
        hover = (ViewGroup) findViewById(R.id.hover);
        iv_close_camera = (ImageView) findViewById(R.id.iv_close_camera);
        tv_name = (AppCompatTextView) findViewById(R.id.tv_name);
        tv_countdown = (AppCompatTextView) findViewById(R.id.tv_countdown);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        options = findViewById(R.id.options);
        root = findViewById(R.id.root);
        ll_flower = findViewById(R.id.ll_flower);
        ll_flower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFloatCameraClickListener != null) {
                    onFloatCameraClickListener.onSendFlower(FloatCameraView.this, ll_flower);
                }
            }
        });
        tv_flower_num = (AppCompatTextView) findViewById(R.id.tv_flower_num);
        iv_closed_camera_hover = findViewById(R.id.iv_closed_camera_hover);

        iv_close_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFloatCameraClickListener != null) {
                    onFloatCameraClickListener.onCloseCamera(FloatCameraView.this, iv_close_camera);
                }
            }
        });
        iv_move = findViewById(R.id.iv_move);
        iv_move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFloatCameraClickListener != null) {
                    onFloatCameraClickListener.onMoveBack(FloatCameraView.this, iv_move);
                }
            }
        });
        iv_connect = findViewById(R.id.iv_connect);
        iv_connect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFloatCameraClickListener != null) {
                    onFloatCameraClickListener.onStopRtc(FloatCameraView.this, iv_connect);
                }
            }
        });
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a hidden overlay shows it and starts the hide timer; a tap on a visible
                // one hides it at once.
                int visibility = options.getVisibility();
                if (visibility == View.INVISIBLE) {
                    delayHideOptions();
                }
                options.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                iv_cover.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.live_float_cameraview, this, true);
        findView();
        // Runs after findView, since it touches views found there.
        updateCameraState(true);
        delayHideOptions();
    }

    private void updateCameraState(boolean open) {
        // Open camera: closed-camera hover hidden, cover shown and the button offers closing;
        // closed is the reverse.
        iv_closed_camera_hover.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
        iv_cover.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        iv_close_camera.setImageResource(open ? R.drawable.rtc_close_camera : R.drawable.rtc_open_camera);
    }

    public void addSurfaceView(int width, int height, int maxWidth, int maxHeight, View view) {
        if (view == null) {
            return;
        }
        this.width = this.width == 0 ? width : this.width;
        this.height = this.height == 0 ? height : this.height;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        // Container and hover get a 4:3 box from the width alone, so width 400 gives 400 x 300,
        // while the video view itself gets the given width and height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width * 3 / 4);
        surface_container.setLayoutParams(params);
        addSurfaceView(width, height, view);
        hover.setLayoutParams(params);
        this.width = width;
        this.height = height;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        // Minimum size is two thirds of the given size, for example 266 x 200 for 400 x 300;
        // scale() will not go down to it.
        setMinimumWidth(2 * width / 3);
        setMinimumHeight(2 * height / 3);
    }

    public void addSurfaceView(View view) {
        if (view == null) {
            return;
        }
        // Reuses the stored sizes, so a view added before any five-argument call gets width and
        // height 0.
        addSurfaceView(width, height, maxWidth, maxHeight, view);
    }

    public void closeCamera() {
        // Drops the video view; openCamera() without arguments only restores the icons, so a view
        // must be added again for video.
        surface_container.removeAllViews();
        updateCameraState(false);
    }

    public View getSurfaceView() {
        // Returns the first child of the video container, or null when it has none.
        View view = surface_container.getChildAt(0);
        if (view != null) {
            return view;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void openCamera() {
        updateCameraState(true);
    }

    public void openCamera(int width, int height, int maxWidth, int maxHeight, SurfaceView view) {
        addSurfaceView(width, height, maxWidth, maxHeight, view);
        updateCameraState(true);
    }

    @Override
    public void scale(float x, float y) {
        View view = surface_container.getChildAt(0);
        if (view == null) return;
        // The cast requires the child to be a SurfaceView; any other view throws
        // ClassCastException.
        SurfaceView surfaceView = (SurfaceView) view;
        ViewGroup.LayoutParams childLayoutParams = surfaceView.getLayoutParams();
        int w = childLayoutParams.width;
        int h = childLayoutParams.height;

        int newWidth = (int) (w + x);
        // Only the horizontal drag counts, and the height follows at 3/4 of the width. With width
        // 400 and a drag of 20, the new size is 420 x 315.
        int newHeight = newWidth * 3 / 4;

        // A resize is applied only when both sides lie strictly between the minimum and maximum;
        // otherwise the whole step is ignored rather than clamped.
        if (newWidth > getMinimumWidth() && newWidth < maxWidth && newHeight > getMinimumHeight() && newHeight < maxHeight) {
            childLayoutParams.width = newWidth;
            childLayoutParams.height = newHeight;
            surfaceView.setLayoutParams(childLayoutParams);
            ViewGroup.LayoutParams surface_containerLayoutParams = surface_container.getLayoutParams();
            surface_containerLayoutParams.width = newWidth;
            surface_containerLayoutParams.height = newHeight;
            surface_container.setLayoutParams(surface_containerLayoutParams);

            ViewGroup.LayoutParams hoverParams = hover.getLayoutParams();
            hoverParams.width = newWidth;
            hoverParams.height = newHeight;
            hover.setLayoutParams(hoverParams);
        }
    }

    public void setOnFloatCameraClickListener(OnFloatCameraClickListener onFloatCameraClickListener) {
        this.onFloatCameraClickListener = onFloatCameraClickListener;
    }

    public void updateDuration(String text) {
        tv_countdown.setText(text);
    }

    public void updateFlowerNum(final int flower) {
        // Zero shows the send-flower text; any other value shows the number with a plus sign, such
        // as +3.
        tv_flower_num.setText(flower == 0 ? getContext().getString(R.string.send_flower) : "+" + flower);
    }

    public void updateUserName(final String userName) {
        tv_name.setText(userName);
    }

    public interface OnFloatCameraClickListener {
        /**
         * Each callback gets this view and the child that was clicked.
         */
        void onMoveBack(FloatCameraView rtcCameraView, View view);

        void onStopRtc(FloatCameraView rtcCameraView, View view);

        void onCloseCamera(FloatCameraView rtcCameraView, View view);

        void onSendFlower(FloatCameraView rtcCameraView, View view);
    }
}
