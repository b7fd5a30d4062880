/*
 * Provides the bottom toolbar of a drawing board screen: it inflates its layout, finds eight icon
 * buttons and routes every tap through one shared click listener. For brush, eraser, shape, cursor
 * and selection, a first tap sets the board's current action type and a tap on the already checked
 * tool opens that tool's options popup through PopupManager. Camera, more and menu open a preview,
 * a popup or the left menu. A screen recorder state listener registered in the constructor
 * disables the menu icon during recording, and callers reach the wider UI through the listener set
 * with setUIListener.
 */
package com.lordanor.wkb.portrait.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.portrait.ToolbarUiListener;
import com.lordanor.wkb.portrait.colors.PopupManager;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.view.ImageIcon;

import app.crop.CropParams2;

import java.lang.ref.WeakReference;

import wkb.core2.export.Wkb;

public class BottomToolbar extends LinearLayout {
    private ImageIcon brushIcon;
    private ImageIcon eraserIcon;
    private ImageIcon shapeIcon;
    private ImageIcon cursorIcon;
    private ImageIcon selectionIcon;
    private ImageIcon cameraIcon;
    private ImageIcon moreIcon;
    private ImageIcon menuIcon;
    private ToolbarUiListener uiListener;
    /**
     * Set only when the inflating context is an Activity. The eraser, camera and more branches
     * read it through get() at tap time.
     */
    private WeakReference<Activity> activityRef;
    private CropParams2 moreMenuData;
    /**
     * One listener serves all eight icons and switches on the tapped view's id, so each case must
     * match an id wired up in initViews.
     */
    private OnClickListener toolbarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageIcon btn;
            switch (v.getId()) {
                case R.id.tbar_brush:
                    // A disabled icon swallows the tap before any popup opens or the action type
                    // changes. Every branch checks this except camera and more.
                    if (brushIcon.isDisabled()) return;
                    if (brushIcon.isChecked())
                        PopupManager.getInstance().showBrushPopup(brushIcon);
                    else
                        Wkb.setCurActionType(brushIcon.getValue());
                    break;

                case R.id.tbar_shape:
                    if (shapeIcon.isDisabled()) return;
                    // Unlike the other tool branches, this one clears every tool's checked state,
                    // which also restores the selection icon's default, before marking shape
                    // checked and sending its value.
                    if (shapeIcon.isChecked()) {
                        PopupManager.getInstance().showShapePopup(shapeIcon);
                    } else {
                        resetTools();
                        shapeIcon.setChecked(true);
                        Wkb.setCurActionType(shapeIcon.getValue());
                    }
                    break;

                case R.id.tbar_eraser:
                    if (eraserIcon.isDisabled()) return;
                    if (eraserIcon.isChecked())
                        PopupManager.getInstance().showEraserPopup(activityRef.get(), eraserIcon);
                    else
                        Wkb.setCurActionType(eraserIcon.getValue());
                    break;

                case R.id.tbar_cursor:
                    if (cursorIcon.isDisabled()) return;
                    // The cursor does not send its icon's value but a fixed action type. The
                    // popup's extra click callback asks the UI listener, if one is set, to show
                    // the spotlight.
                    if (cursorIcon.isChecked()) {
                        PopupManager.getInstance().showCursorPopup(cursorIcon, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (uiListener != null)
                                    uiListener.setSpotLightVisible(true);
                            }
                        });
                    } else {
                        // cursor action type
                        Wkb.setCurActionType(3000002);
                    }
                    break;

                case R.id.tbar_selection:
                    if (selectionIcon.isDisabled()) return;
                    if (selectionIcon.isChecked()) {
                        PopupManager.getInstance().showSelectionPopup(selectionIcon);
                    } else {
                        Wkb.setCurActionType(selectionIcon.getValue());
                    }
                    break;

                case R.id.tbar_camera:
                    PopupManager.getInstance().openCameraPreview(activityRef.get());
                    break;

                case R.id.tbar_more:
                    // The recorder's running state is read at the moment of the tap and is not
                    // cached.
                    PopupManager.getInstance().showMorePopup(activityRef.get(), moreIcon, moreMenuData, ScreenRecorder.getInstance().isRunning());
                    break;

                case R.id.tbar_menu:
                    if (menuIcon.isDisabled()) return;
                    // The tap does nothing when no UI listener has been set.
                    if (uiListener != null) uiListener.openLeftMenu();
                    break;
            }
        }
    };

    public BottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        // The layout is attached to this view, so its children become this toolbar's children. The
        // inflate must come before initViews, or the findViewById lookups would find nothing.
        LayoutInflater.from(context).inflate(R.layout.view_wb_bottomtoolbar, this, true);
        initViews();

        // The menu icon stays disabled from the start of a recording until it stops; a pause
        // leaves it as it is, and the menu branch ignores taps while disabled. The listener
        // leaves the recorder while the toolbar is out of its window.
        ScreenRecorder.getInstance().addStateListener(this, new ScreenRecorder.RecordStateListener() {
            @Override
            public void onRecording() {
                menuIcon.setDisabled(true);
            }

            @Override
            public void onStop() {
                menuIcon.setDisabled(false);
            }

            @Override
            public void onPause() {

            }
        });
    }


    /**
     * Each cast assumes the layout declares the id as an ImageIcon. The same click listener goes
     * on all eight icons, including camera and more, which the listener never checks for disabled.
     */
    private void initViews() {
        brushIcon = (ImageIcon) findViewById(R.id.tbar_brush);
        brushIcon.setOnClickListener(toolbarClickListener);
        shapeIcon = (ImageIcon) findViewById(R.id.tbar_shape);
        shapeIcon.setOnClickListener(toolbarClickListener);
        eraserIcon = (ImageIcon) findViewById(R.id.tbar_eraser);
        eraserIcon.setOnClickListener(toolbarClickListener);
        cursorIcon = (ImageIcon) findViewById(R.id.tbar_cursor);
        cursorIcon.setOnClickListener(toolbarClickListener);
        selectionIcon = (ImageIcon) findViewById(R.id.tbar_selection);
        selectionIcon.setOnClickListener(toolbarClickListener);
        cameraIcon = (ImageIcon) findViewById(R.id.tbar_camera);
        cameraIcon.setOnClickListener(toolbarClickListener);
        moreIcon = (ImageIcon) findViewById(R.id.tbar_more);
        moreIcon.setOnClickListener(toolbarClickListener);
        menuIcon = (ImageIcon) findViewById(R.id.tbar_menu);
        menuIcon.setOnClickListener(toolbarClickListener);
    }

    /**
     * Unchecks only the five tool icons and leaves camera, more and menu alone. The selection icon
     * gets back both its value and its drawable, so its look matches the action type it will send
     * on the next tap.
     */
    public void resetTools() {
        brushIcon.setChecked(false);
        shapeIcon.setChecked(false);
        eraserIcon.setChecked(false);
        cursorIcon.setChecked(false);
        selectionIcon.setChecked(false);
        // restore the selection tool's default action type
        selectionIcon.setValue(400002);
        selectionIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_selection));
    }

    /**
     * May be left null. Each use in the click handling checks for null first.
     */
    public void setUIListener(ToolbarUiListener uiListener) {
        this.uiListener = uiListener;
    }
}
