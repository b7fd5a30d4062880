/*
 * Turns touch input into calls on c and into partial redraws. Input arrives either as the view's
 * own MotionEvents or as WritingBoardEvents handed in from outside, and both routes funnel into
 * one locked onTouch method. For each action, onTouch builds a dirty rectangle from the previous
 * and the current point, passes the point to c, stores it as the new previous point and
 * invalidates the dirty area. The view's own events invalidate at once, while received events use
 * postInvalidate. When c returns false for a received event, the event goes on to the parent
 * MovableFrameLayout so that it can move itself; onDraw leaves all painting to c.
 */
package wkb.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.calritix.listener.OnLongPressListener;

import wkb.core.b;
import wkb.core.canvas.c;
import wkb.core.export.Config;
import wkb.core.export.WritingBoardEvent;
import wkb.core.listener.OnContinuousClickListener;

public class CanvasView extends View {

    public static final String TAG = "CanvasView";

    /**
     * Both listeners are optional and a null listener just skips its callbacks; the long-press
     * listener hears down, move and up, the continuous-click listener only down.
     */
    private OnLongPressListener onLongPressListener;
    private OnContinuousClickListener onContinuousClickListener;

    /**
     * Previous touch point, rewritten after each down, up, move and pointer-down; it is one corner
     * of the dirty rectangle and the start point of a single-pointer move.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Two-finger baselines where 0 means not set yet; the first two-finger move fills them, and
     * ACTION_UP resets them to 0.
     */
    private float mLastDist = 0f;
    private float mLastRotation;
    /**
     * Serializes onTouch so the view's own events and received events cannot interleave their
     * updates to the shared last-point, gesture and dirty-rect fields.
     */
    private Lock touchLock = new ReentrantLock();
    /**
     * One rectangle reused for every event and rewritten by resetDirtyRect before each redraw.
     */
    private RectF mDirtyRect;
    private Config config;
    private MovableFrameLayout mMovableFrameLayout;


    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        // Config is fetched once here and read by redrawVisible and resetDirtyRect for pen width
        // and container size.
        config = b.INSTANCE.a();
        mDirtyRect = new RectF();
    }

    /**
     * Pressure is -1 for the view's own events. The return value is what c reports for the action,
     * or true when the action matched no case or when any exception was thrown.
     */
    private boolean onTouch(int action, float x0, float y0, float x1, float y1, int pointerCount, int pressure, boolean isReceive) {
        boolean touchFlag = true;
        try {
            touchLock.lock();

            switch (action) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                    // The rectangle is computed before mLastTouchX/Y are overwritten, so it spans
                    // from the old point to the new one.
                    resetDirtyRect(x0, y0);
                    // 各种不同的cursorType分别的ACTION_DOWN处理都放在这里
                    touchFlag = c.a(x0, y0, pressure, isReceive);

                    mLastTouchX = x0;
                    mLastTouchY = y0;

                    // Received events use postInvalidate, which needs no UI thread; the view's own
                    // events take the narrower redrawVisible.
                    if (isReceive)
                        postRedrawVisible();
                    else
                        redrawVisible();

                    if (onLongPressListener != null)
                        onLongPressListener.onTouchDown(x0, y0);
                    if (onContinuousClickListener != null)
                        onContinuousClickListener.onTouchDown(x0, y0);
                    break;
                // 松起
                case MotionEvent.ACTION_UP:
                    resetDirtyRect(x0, y0);
                    // 各种不同的cursorType分别的ACTION_UP处理都放在这里
                    touchFlag = c.b(x0, y0, pressure, isReceive);

                    // 重置距离和角度，以免下次触发时陷入上次的任务中
                    this.mLastDist = this.mLastRotation = 0f;

                    mLastTouchX = x0;
                    mLastTouchY = y0;

                    if (isReceive)
                        postRedrawVisible();
                    else
                        redrawVisible();

                    if (onLongPressListener != null)
                        onLongPressListener.onTouchUp(x0, y0);
                    break;
                // Hover events only reach c; they neither move the last point nor redraw.
                case MotionEvent.ACTION_HOVER_MOVE:
                    touchFlag = c.b(x0, y0, isReceive);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    touchFlag = c.c(x0, y0, isReceive);
                    break;
                case MotionEvent.ACTION_MOVE:
                    resetDirtyRect(x0, y0);
                    // 只处理单、双点操作，多于2个点不处理
                    if (pointerCount == 1) {// 单点操作
                        // 各种不同的cursorType分别的ACTION_MOVE处理都放在这里
                        touchFlag = c.a(x0, y0, mLastTouchX, mLastTouchY, pressure, isReceive);
                    }
                    // Worked example: atan2 gives -30 degrees, which becomes 330; on the first
                    // two-finger move the baseline equals the angle, so deltaRotation is 0 and
                    // scaleRatio is 1.
                    if (pointerCount == 2) { // 双点操作
                        // 获取旋转角度
                        float rotation = rotation(x0, y0, x1, y1);
                        if (rotation < 0) {// 如果为负数就先加上360度再说
                            rotation += 360;
                        }
                        if (this.mLastRotation == 0.0f) {
                            this.mLastRotation = rotation;
                        }
                        float deltaRotation = rotation - this.mLastRotation;

                        //获取两个点之间的距离newDist
                        float dist = spacing(x0, y0, x1, y1);
                        if (this.mLastDist == 0.0f) {
                            this.mLastDist = dist;
                        }
                        //获取放大比率，赋值给scaleRatio
                        float scaleRatio = dist / this.mLastDist;
                        touchFlag = c.a(deltaRotation, scaleRatio, isReceive);
                        // Baselines advance every event, so each call to c gets an incremental
                        // rotation and scale.
                        this.mLastRotation = rotation;
                        this.mLastDist = dist;
                    }

                    // Only the first pointer is stored, even during a two-finger move.
                    mLastTouchX = x0;
                    mLastTouchY = y0;

                    if (isReceive)
                        postRedrawVisible();
                    else
                        redrawVisible();

                    if (onLongPressListener != null)
                        onLongPressListener.onTouchMove(x0, y0);
                    break;
                // A second finger going down only records the point and redraws, without a call to
                // c, so touchFlag stays true.
                case MotionEvent.ACTION_POINTER_DOWN:
                    resetDirtyRect(x0, y0);
                    mLastTouchX = x0;
                    mLastTouchY = y0;

                    if (isReceive)
                        postRedrawVisible();
                    else
                        redrawVisible();
                    break;
            }

            // Forwarding happens only for received events that c declined; if the parent is not a
            // MovableFrameLayout, the cast throws and the catch turns the result into true.
            if (!touchFlag && isReceive) {
            /* paint 定位移动 */
                if (mMovableFrameLayout == null) {
                    mMovableFrameLayout = (MovableFrameLayout) getParent();
                }
                mMovableFrameLayout.onWritingBoardTouchEvent(new WritingBoardEvent(action, x0, y0, pressure));
            }
        } catch (Exception e) {
            // Any failure is logged and reported as handled.
            e.printStackTrace();
            touchFlag = true;
        } finally {
            // Unlocking in finally releases the lock on every path, including the exception path.
            touchLock.unlock();
        }
        return touchFlag;
    }

    private void postRedrawVisible() {
        postInvalidate();
    }

    private void redrawVisible() {
        //绘制包括两个部分 1. 需要新绘制的内容  2. 之前绘制的内容的显示区域
        // 扩展脏矩形范围
        float expand = 100;
        // Version 4.4 单独加大扩展范围防止残留
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            expand += 200;
        }
        // Padding is 100, or 300 on API 19, plus twice the pen width; with pen width 5 and a dirty
        // rect of (50,50)-(60,70), the call invalidates (-60,-60)-(170,180).
        expand += 2 * config.getPenWidth(c.p());
        invalidate((int) (mDirtyRect.left - expand), (int) (mDirtyRect.top - expand),
                (int) (mDirtyRect.right + expand), (int) (mDirtyRect.bottom + expand));

        // When c.p() returns 200009, the whole view is invalidated as well.
        if (c.p() == 200009)
            invalidate();
    }

    /**
     * 计算需要重绘的脏矩形区域。
     */
    private void resetDirtyRect(float curX, float curY) {
        // When c.r() holds and c.X() is non-null, the rect covers a full container-sized window
        // shifted by -c.x(), -c.y(); otherwise it is the bounding box of the last and the current
        // point, e.g. (10,40) and (30,20) give (10,20)-(30,40).
        if (c.r() && c.X() != null) {
            mDirtyRect.left = -c.x();
            mDirtyRect.top = -c.y();
            mDirtyRect.right = mDirtyRect.left + config.getCanvasContainerWidth();
            mDirtyRect.bottom = mDirtyRect.top + config.getBaseContainerHeight();

        } else {
            mDirtyRect.left = Math.min(mLastTouchX, curX);
            mDirtyRect.right = Math.max(mLastTouchX, curX);
            mDirtyRect.top = Math.min(mLastTouchY, curY);
            mDirtyRect.bottom = Math.max(mLastTouchY, curY);
        }

    }

    /**
     * 计算点(x1,y1)指向点(x0,y0)的连线的角度
     *
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @return
     */
    private float rotation(float x0, float y0, float x1, float y1) {
        // Result lies in -180..180 degrees; (0,10) seen from (0,0) gives 90.
        return (float) Math.toDegrees(Math.atan2(y0 - y1, x0 - x1));
    }

    /**
     * 计算前两个触摸点连线的角度
     *
     * @param e
     * @return
     */
    private float rotation(MotionEvent e) {
        double x = e.getX(0) - e.getX(1);
        double y = e.getY(0) - e.getY(1);
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * 计算两个点之间的距离
     *
     * @return
     */
    private float spacing(float x0, float y0, float x1, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        // Euclidean distance; points 3 apart in x and 4 apart in y give 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获取截屏.
     *
     * @return
     */
    public Bitmap getViewShoot() {
        // Builds a bitmap from the drawing cache and then destroys the cache; the cache stays
        // enabled afterwards.
        this.setDrawingCacheEnabled(true);
        Bitmap shoot = Bitmap.createBitmap(getDrawingCache());
        this.destroyDrawingCache();
        return shoot;
    }

    @Override
    public void onDraw(Canvas canvas) {
        c.a(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x0, y0, x1 = 0, y1 = 0;
        x0 = event.getX(0);// 只取第1个按下时的坐标
        y0 = event.getY(0);
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            x1 = event.getX(1);// 在使用getX的方法时一定要判断这个点准备就绪，否则就会报java.lang.ArrayIndexOutOfBoundsException: length=2; index=2的错误.
            y1 = event.getY(1);
        }
        // The second pointer is read only when it exists, and it is left at 0 otherwise.
        return onTouch(action, x0, y0, x1, y1, pointerCount, -1, false);
    }

    public boolean onWritingBoardTouchEvent(WritingBoardEvent event) {
        // Received events always count as one pointer with zero second coordinates, so they never
        // take the two-finger branch.
        return onTouch(event.getAction(), event.getX(), event.getY(), 0, 0, 1, event.getPressure(), true);
    }

    public void setOnContinuousClickListener(OnContinuousClickListener onContinuousClickListener) {
        this.onContinuousClickListener = onContinuousClickListener;
    }

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

}
