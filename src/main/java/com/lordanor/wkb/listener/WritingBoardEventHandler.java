/*
 * Turns writing-board key codes into drawing-engine commands. handleEvent posts each code onto the
 * base view's queue, so handler and any dialog it opens run on that view's thread rather than the
 * caller's. New project and clear page first raise a confirmation dialog and act only when
 * confirmed, and a shared flag keeps to one dialog at a time. Tool, color and navigation keys call
 * Wkb directly, while the four lettered keys look up a configured function code and apply it.
 */
package com.lordanor.wkb.listener;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.lordanor.wkb.AppContext;

import net.calritix.alertdialog.AlertDialog;

import wkb.core2.export.Wkb;

public class WritingBoardEventHandler {
    private FrameLayout mBaseView;
    private Context mContext;
    /**
     * True while a confirmation dialog from alert() is on screen; set when it is shown and cleared
     * by either of its buttons.
     */
    private boolean hasShowDialog;

    public WritingBoardEventHandler(Context context, FrameLayout baseView) {
        super();
        this.mContext = context;
        this.mBaseView = baseView;
    }

    /**
     * Callers may be on any thread, such as a Bluetooth callback; posting defers the Wkb calls and
     * dialog creation to the thread that owns mBaseView. eventType is one of
     * WritingBoardListener's SOFTKEY_* codes, and codes with no case are ignored.
     */
    public void handleEvent(final int eventType) {
        mBaseView.post(new Runnable() {
            @Override
            public void run() {
                handler(eventType);
            }
        });
    }

    private void handler(int eventType) {
        switch (eventType) {
            case WritingBoardListener.SOFTKEY_NEW_PROJECT: {
                alert("新建项目(当前项目未保存) ?", new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        // Runs only on confirmation; clearing the flag lets the next destructive
                        // key open a dialog again.
                        Wkb.reset();
                        alertDialog.close();
                        hasShowDialog = false;
                    }
                });
                break;
            }
            case WritingBoardListener.SOFTKEY_CLEAN_PAGE: {
                alert("重置当前页面 ?", new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        Wkb.clearCurPage();
                        alertDialog.close();
                        hasShowDialog = false;
                    }
                });
                break;
            }
            case WritingBoardListener.SOFTKEY_ERASER:
                Wkb.setCurActionType(900001);
                break;

            // Each color key switches to action type 100002 before setting the color, so pressing
            // a color also leaves any other mode, such as 900001 after the eraser key.
            case WritingBoardListener.SOFTKEY_COLOR_WHITE:
                Wkb.setCurActionType(100002);
                Wkb.setPenColor(Color.WHITE);
                break;
            case WritingBoardListener.SOFTKEY_COLOR_RED:
                Wkb.setCurActionType(100002);
                Wkb.setPenColor(Color.RED);
                break;
            case WritingBoardListener.SOFTKEY_COLOR_BLACK:
                Wkb.setCurActionType(100002);
                Wkb.setPenColor(Color.BLACK);
                break;

            case WritingBoardListener.SOFTKEY_MOVE: {
                Wkb.setCurActionType(400001);
                break;
            }
            case WritingBoardListener.SOFTKEY_PRE_STEP:
                Wkb.preStep();
                break;
            case WritingBoardListener.SOFTKEY_PRE_PAGE:
                Wkb.prePage();
                break;
            case WritingBoardListener.SOFTKEY_NEXT_PAGE:
                Wkb.nextPage();
                break;
            case WritingBoardListener.SOFTKEY_A:
                onSoftkeyDown("A");
                break;
            case WritingBoardListener.SOFTKEY_B:
                onSoftkeyDown("B");
                break;
            case WritingBoardListener.SOFTKEY_C:
                onSoftkeyDown("C");
                break;
            case WritingBoardListener.SOFTKEY_D:
                onSoftkeyDown("D");
                break;
        }
    }

    private void alert(String title, AlertDialog.BtnOnClickListener btnOnClickListener) {
        // If a dialog is already open the request is dropped, not queued; for example, pressing
        // clear page while the new-project prompt is up does nothing.
        if (!hasShowDialog) {
            new AlertDialog(mContext).setTitle(title).addCancel(new AlertDialog.BtnOnClickListener() {
                @Override
                public void onClick(AlertDialog alertDialog) {
                    alertDialog.close();
                    hasShowDialog = false;
                }
            }).addBtn("确定", btnOnClickListener).show();
            // Set after show(), so the guard holds until one of the two buttons clears it.
            hasShowDialog = true;
        }
    }

    // 按软按键配置的功能执行动作
    private void onSoftkeyDown(String key) {
        // The function code comes from the per-key configuration in AppContext, so the same letter
        // can do different things; unknown codes fall to the no-op default.
        int func = AppContext.getSoftkey(key);
        switch (func) {
            case 3303:
                Wkb.setCurActionType(400002);
                break;
            case 3304:
                Wkb.setCurActionType(400004);
                break;
            case 3302:
                // Width moves by one unit per press relative to the current value, for example 3.0
                // becomes 2.0; no bound is applied here.
                Wkb.setPenWidth(Wkb.getPenWidth() - 1.0f);
                break;
            case 3301:
                Wkb.setPenWidth(Wkb.getPenWidth() + 1.0f);
                break;
            case 3305:
                Wkb.setPenColor(Color.rgb(255, 255, 0));
                break;
            case 3306:
                Wkb.setPenColor(Color.rgb(0, 0, 255));
                break;
            case 3307:
                Wkb.setPenColor(Color.rgb(0, 255, 0));
                break;
            case 3308:
                Wkb.setPenColor(Color.rgb(255, 135, 0));
                break;
            default:
                break;
        }
    }
}
