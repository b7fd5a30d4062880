/*
 * A frame layout that pans itself by rewriting its own margins while c.p() equals 400001. Touches
 * come from its own onTouchEvent, or through onWritingBoardTouchEvent, which packs the action and
 * coordinates into a Message for the Handler created in init. That Handler runs on the thread
 * whose Looper was current when the layout was built. Both routes reach move: down records the
 * start point, and a drag shifts the layout by the offset, clamped so the canvas stays over the
 * container. setMargin must run before any drag, because it is the only place config is assigned.
 */
package wkb.core.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import wkb.core.b;
import wkb.core.canvas.c;
import wkb.core.export.Config;
import wkb.core.export.WritingBoardEvent;

public class MovableFrameLayout extends FrameLayout {

    /**
     * Set on down and not updated during a drag; each move adds x - mLastTouchX to the current
     * left.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    private Config config;
    /**
     * Margins last applied, kept for the getters.
     */
    private int leftMargin;
    private int topMargin;

    private Handler mUIHandler;

    public MovableFrameLayout(Context context) {
        super(context);
        init();
    }

    public MovableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Reads the keys that onWritingBoardTouchEvent writes; returning false lets Handler's
        // default handleMessage run, which does nothing.
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                float dx = bundle.getFloat("dx");
                float dy = bundle.getFloat("dy");

                move(action, dx, dy);
                return false;
            }
        });
    }

    /**
     * Actions other than down, move and up are ignored, so an action value carrying pointer-index
     * bits matches no case.
     */
    private void move(int action, float dx, float dy) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(dx, dy);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(dx, dy);
                break;
        }
    }

    private void onTouchDown(float x, float y) {
        //禁止父容器拦截触摸事件
        this.getParent().requestDisallowInterceptTouchEvent(true);
        switch (c.p()) {
            case 400001:
                mLastTouchX = x;
                mLastTouchY = y;
                break;
        }
    }

    private void onTouchMove(float x, float y) {
        int targetX;
        int targetY;
        //禁止父容器拦截触摸事件
        this.getParent().requestDisallowInterceptTouchEvent(true);
        switch (c.p()) {
            case 400001:

                // With canvas 2000 and container 800, left is held within -1200..0; at -1190, a
                // drag of -30 gives -1220, clamped to -1200.
                targetX = (int) (x - mLastTouchX) + getLeft();

                // Only the bound on the side the finger is moving toward is checked: right or no
                // motion caps at 0, left caps at the negative overflow.
                if ((int) (x - mLastTouchX) >= 0) {
                    targetX = targetX > 0 ? 0 : targetX;
                } else {
                    targetX = targetX < -(config.getCanvasWidth() - config.getCanvasContainerWidth()) ? -(config.getCanvasWidth() - config.getCanvasContainerWidth()) : targetX;
                }

                targetY = (int) (y - mLastTouchY) + getTop();

                if ((int) (y - mLastTouchY) >= 0) {
                    targetY = targetY > 0 ? 0 : targetY;
                } else {
                    targetY = targetY < -(config.getCanvasHeight() - config.getCanvasContainerHeight()) ? -(config.getCanvasHeight() - config.getCanvasContainerHeight()) : targetY;

                }
                // New params sized to the full canvas every move, so width and height stay fixed
                // while the margins change.
                LayoutParams params = new LayoutParams(config.getCanvasWidth(), config.getCanvasHeight());

                params.leftMargin = targetX;
                params.topMargin = targetY;
                params.setMargins(targetX, targetY, 0, 0);

                setLayoutParams(params);

                leftMargin = targetX;
                topMargin = targetY;
                break;
        }
    }

    /**
     * Up only blocks parent interception; no mode does anything here.
     */
    private void onTouchUp(float x, float y) {
        //禁止父容器拦截触摸事件
        this.getParent().requestDisallowInterceptTouchEvent(true);
        switch (c.p()) {

        }

    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        int action = event.getAction();
        x = event.getX(0);// 只取第1个按下时的坐标
        y = event.getY(0);

        move(action, x, y);
        return true;
    }

    public void onWritingBoardTouchEvent(WritingBoardEvent event) {
        // getData creates the bundle on demand; keys match those read in init.
        Message msg = mUIHandler.obtainMessage();
        Bundle bundle = msg.getData();
        bundle.putInt("action", event.getAction());
        bundle.putFloat("dx", event.getX());
        bundle.putFloat("dy", event.getY());
        mUIHandler.sendMessage(msg);

    }

    /**
     * Places the layout at absolute margins, sized to the canvas, and refreshes config for later
     * drag clamping.
     */
    public void setMargin(int x, int y) {
        config = b.INSTANCE.a();
        LayoutParams params = new LayoutParams(config.getCanvasWidth(), config.getCanvasHeight());
        params.leftMargin = x;
        params.topMargin = y;
        params.setMargins(x, y, 0, 0);
        MovableFrameLayout.this.setLayoutParams(params);
        this.leftMargin = x;
        this.topMargin = y;
    }
}
