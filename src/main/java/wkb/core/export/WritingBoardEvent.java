/*
 * Mutable touch sample holding an action code, x, y and an integer pressure. The ACTION constants
 * reuse MotionEvent values, so an action taken from a MotionEvent can be stored and compared
 * directly.
 */
package wkb.core.export;

import android.view.MotionEvent;

public class WritingBoardEvent {
    public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    public static final int ACTION_UP = MotionEvent.ACTION_UP;
    public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
    public static final int ACTION_HOVER_MOVE = MotionEvent.ACTION_HOVER_MOVE;
    public static final int ACTION_HOVER_EXIT = MotionEvent.ACTION_HOVER_EXIT;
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

    public int getAction() {
        return action;
    }

    public int getPressure() {
        return pressure;
    }

    public float getX() {
        return x;
    }
    public float getY(){
        return y;
    }

    /**
     * Overwrites all four fields at once, so one instance can be reused for successive samples.
     */
    public void set(int action, float x, float y, int pressure) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

}
