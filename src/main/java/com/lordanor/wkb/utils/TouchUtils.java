/*
 * Wires up two gestures. Dragging or tapping the handle of a bottom control bar moves it or
 * toggles it. A double tap on the whiteboard canvas triggers undo, a page turn or an action-type
 * switch, depending on the quadrant tapped. bottomBarOnTouch needs the bar, its handle image and
 * the y used when collapsing, and canvasOnTouch registers one canvas listener with Wkb.
 */
package com.lordanor.wkb.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.view.MovableView;

import wkb.core2.export.Wkb;
import wkb.core2.listener.OnContinuousClickListener;

/**
 * 功能描述:
 * 主控条拖动
 * 双击事件
 */
public class TouchUtils {


    public static void bottomBarOnTouch(final MovableView movableView, final LinearLayout bbar, final ImageView imageView, final int y) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                movableView.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires after the movable view has seen it.
                return false;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (movableView.isClick()) {
                    if (bbar.getVisibility() == View.VISIBLE) {
                        imageView.setImageResource(R.drawable.main_drag_expand);
                        bbar.setVisibility(View.GONE);
                        // Passes the target (10, y - 10) minus the current margins. Example:
                        // margins of 300 and 50 with y of 700 give moveTo(-290, 640).
                        movableView.moveTo(10 - movableView.getLeftMargin(), y - 10 - movableView.getTopMargin());
                    } else {
                        imageView.setImageResource(R.drawable.main_drag_close);
                        bbar.setVisibility(View.VISIBLE);
                        int leftMargin = movableView.getLeftMargin();
                        int maxLeft = Wkb.getCanvasContainerWidth() - movableView.getViewWidth();
                        // When leftMargin exceeds the canvas width minus the view width, the view
                        // is shifted left by the overflow plus 10. Example: a width of 1000, a
                        // view of 800 and a margin of 250 give moveTo(-60, 0).
                        if (leftMargin > maxLeft) {
                            movableView.moveTo(maxLeft - leftMargin - 10, 0);
                        }
                    }
                }
            }
        });

    }

    public static void canvasOnTouch() {
        Wkb.setOnContinuousClickListener(new OnContinuousClickListener(2, 240) {

            @Override
            public void onContinuousClick(int times) {

            }

            @Override
            public void onContinuousClick(float x, float y) {
                onDoubleClick(x, y);
            }
        });
    }

    /**
     * 双击白板，按四个区域处理
     * 左上撤销上一步，左下上一页
     * 右上切换动作类型，右下下一页
     */
    private static void onDoubleClick(float x, float y) {
        // Double taps do nothing while the hotkey switch is off. Example: on an 800 x 600 canvas,
        // (500, 100) is top right and flips between the two action types, while (100, 400) is
        // bottom left and goes to the previous page.
        if (!AppContext.isHotkeySwitch()) {
            return;
        }
        float width = Wkb.getCanvasContainerWidth();
        float height = Wkb.getCanvasContainerHeight();
        if (x < width / 2) {
            if (y < height / 2) {
                Wkb.preStep();
            } else {
                Wkb.prePage();
            }
        } else {
            if (y < height / 2) {
                if (Wkb.getCurActionType() == 100002) {
                    Wkb.setCurActionType(3000002);
                } else {
                    Wkb.setCurActionType(100002);
                }
            } else {
                Wkb.nextPage();
            }
        }
    }
}
