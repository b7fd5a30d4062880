/*
 * A mutable value object: the constructor and set write all four fields at once, and the getters
 * only read them back.
 */
package wkb.core2.export;

/**
 * 触屏事件对象<br/>
 * 用来向书写板输入模拟的触屏事件。
 * @see Wkb#onWritingBoardTouchEvent(WritingBoardEvent)
 *
 */
public class WritingBoardEvent {

    /**
     * These codes have the same values as Android's MotionEvent actions of the same names.
     */
    public static final int ACTION_DOWN = 0;

    public static final int ACTION_UP = 1;

    public static final int ACTION_MOVE = 2;

    public static final int ACTION_HOVER_MOVE = 7;

    public static final int ACTION_HOVER_EXIT = 10;

    private int action;

    private float x;

    private float y;

    private int pressure;

    public WritingBoardEvent(int action, float x, float y, int pressure) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

    /**
     * Overwrites every field, so one instance can be reused for a whole stroke instead of
     * allocating one per point.
     */
    public void set(int action, float x, float y, int pressure) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getAction() {
        return action;
    }

    public int getPressure() {
        return pressure;
    }
}
