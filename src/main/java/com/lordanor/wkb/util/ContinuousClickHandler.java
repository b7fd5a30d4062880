/*
 * Registers a multi-click listener with the Wkb engine. When the hotkey switch is on, it maps a
 * click on the canvas container to one of four quadrant actions: step back, previous page, toggle
 * action type, or next page.
 */
package com.lordanor.wkb.util;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.ui6.edit.ProjectManager;

import wkb.core2.export.Wkb;
import wkb.core2.listener.OnContinuousClickListener;

/**
 * 连击处理
 */
public class ContinuousClickHandler {

    public static void installClickListener() {
        // The count callback is empty, so only the positional callback below acts.
        Wkb.setOnContinuousClickListener(new OnContinuousClickListener(2, 240) {
            @Override
            public void onContinuousClick(int n) {

            }

            @Override
            public void onContinuousClick(float x, float y) {
                handleCanvasClick(x, y);
            }
        });
    }

    private static void handleCanvasClick(float x, float y) {
        if (!AppContext.isHotkeySwitch()) {
            return;
        }
        float canvasWidth = Wkb.getCanvasContainerWidth();
        // This is half the container height, the line between the upper and lower quadrants. For
        // example, a 1000-high container gives 500, so y=499 is upper and y=500 is lower.
        float canvasHeight = Wkb.getCanvasContainerHeight() / 2.0f;
        if (x < canvasWidth / 2) {
            //左侧区域
            if (y < canvasHeight) {
                //上部区域
                Wkb.preStep();
            } else {
                //下部区域
                ProjectManager.getInstance().prePage();
            }
        } else {
            //右侧区域
            if (y < canvasHeight) {
                //上部区域
                if (Wkb.getCurActionType() == 100002) {
                    Wkb.setCurActionType(3000002);
                } else {
                    Wkb.setCurActionType(100002);
                }
            } else {
                //下部区域
                ProjectManager.getInstance().nextPage();
            }
        }
    }

}
