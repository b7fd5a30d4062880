/*
 * Keeps a vertical strip of drawing-tool buttons in step with the whiteboard engine's current
 * action type, and turns taps on those buttons into engine calls or popups. A tap on an unchecked
 * tool writes that button's stored value to Wkb.setCurActionType. A tap on an already checked tool
 * opens its variant popup through ToolbarPopupManager instead. selectTool goes the other way: it
 * takes an action type, marks the matching button checked, and swaps its icon and stored value.
 * The menu button is locked while a screen recording or a lesson test is running. init must supply
 * the Activity and CropParams2 before the eraser, camera or more buttons are tapped, and
 * setUIListener must supply the callback before the cursor spotlight or menu button can do
 * anything.
 */
package com.lordanor.wkb.ui6.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.crop.CropParams2;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.guide.GuideManager;
import com.lordanor.wkb.importer.PageViewCallback;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.ui6.edit.ToolbarPopupManager;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.lessonplan.TestingStateChangeListener;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.view.ImageIcon;

import wkb.core2.export.Wkb;

public class LeftToolbar extends LinearLayout {

    /**
     * Each ImageIcon is looked up once in bindViews. Several of them carry a checked flag, a
     * disabled flag and an int value that the click listener and selectTool read and write.
     */
    private ImageIcon brushButton;
    private ImageIcon shapeButton;
    private ImageIcon eraserButton;
    private ImageIcon cursorButton;
    private ImageIcon selectionButton;
    private ImageIcon moveButton;
    private ImageIcon cameraButton;
    private ImageIcon moreButton;
    private ImageIcon menuButton;
    /**
     * Host callback that opens the left menu and shows the spotlight. It may be null, and every
     * use checks for that first.
     */
    private PageViewCallback uiListener;
    /**
     * Passed on untouched to the more-options popup. It is null until init runs.
     */
    private CropParams2 moreMenu;
    /**
     * Host activity, used by the eraser popup, the camera preview and the more popup. It is null
     * until init runs.
     */
    private Activity activity;

    /**
     * Delegates to the two-argument constructor, so inflation, binding and listener registration
     * happen in only one place.
     */
    public LeftToolbar(Context context) {
        this(context, null);
    }

    public LeftToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before bindViews, because findViewById only finds the buttons once
        // the layout has been attached to this view (attachToRoot is true).
        LayoutInflater.from(context).inflate(R.layout.theme6_toolbar_leftbar, this, true);
        // The instance initializer for toolClickListener has already run by this point, right
        // after super returns, so the buttons never receive a null listener.
        bindViews();
        // While a recording is active, the left menu cannot be opened. It is unlocked again only
        // on stop. The listener leaves the recorder while the toolbar is out of its window.
        ScreenRecorder.getInstance().addStateListener(this, new ScreenRecorder.RecordStateListener() {
            @Override
            public void onRecording() {
                // Disabling only blocks menu clicks through the isDisabled check in the tbar_menu
                // branch. The button stays on screen.
                menuButton.setDisabled(true);
            }

            // Pausing changes nothing here, so the menu stays locked from onRecording until
            // onStop.
            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {
                menuButton.setDisabled(false);
            }
        });
        // Lesson testing and screen recording both toggle the same disabled flag on menuButton.
        // Whichever source reports last decides whether the menu can be opened.
        LessonUtil.getInstance().setTestingListener(new TestingStateChangeListener() {
            @Override
            public void onStart() {
                menuButton.setDisabled(true);
            }

            @Override
            public void onStop() {
                menuButton.setDisabled(false);
            }
        });
    }

    private void bindViews() {
        brushButton = (ImageIcon) findViewById(R.id.tbar_brush);
        // Runs before the click listener for every touch on the brush button. When the first
        // pointer is a stylus, it turns on stylus support app-wide. Nothing in this class turns it
        // off again.
        brushButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 2 = MotionEvent.TOOL_TYPE_STYLUS
                if (event.getToolType(0) == 2) {
                    AppContext.enableSupportStylus(true);
                }
                // Returning false leaves the event unconsumed, so the normal click handling still
                // fires and toolClickListener receives the tap.
                return false;
            }
        });
        brushButton.setOnClickListener(toolClickListener);
        shapeButton = (ImageIcon) findViewById(R.id.tbar_shape);
        shapeButton.setOnClickListener(toolClickListener);
        eraserButton = (ImageIcon) findViewById(R.id.tbar_eraser);
        eraserButton.setOnClickListener(toolClickListener);
        cursorButton = (ImageIcon) findViewById(R.id.tbar_cursor);
        cursorButton.setOnClickListener(toolClickListener);
        selectionButton = (ImageIcon) findViewById(R.id.tbar_selection);
        selectionButton.setOnClickListener(toolClickListener);
        moveButton = (ImageIcon) findViewById(R.id.tbar_move);
        moveButton.setOnClickListener(toolClickListener);
        cameraButton = (ImageIcon) findViewById(R.id.tbar_camera);
        cameraButton.setOnClickListener(toolClickListener);
        moreButton = (ImageIcon) findViewById(R.id.tbar_more);
        moreButton.setOnClickListener(toolClickListener);
        menuButton = (ImageIcon) findViewById(R.id.tbar_menu);
        menuButton.setOnClickListener(toolClickListener);
    }

    /**
     * GONE also removes the toolbar from layout, so neighbouring views can take over its space
     * until show is called.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Maps an engine action type to the button that should look active. It only ever sets a
     * checked flag to true and never clears any other button. Clearing the previous tool is left
     * to resetToolStates. A value that matches no case leaves the toolbar unchanged.
     */
    public void selectTool(int actionType) {
        switch (actionType) {
            // In this group each case shows a different brush drawable on brushButton and stores
            // actionType as its value. For example, after selectTool(100003) a later tap on the
            // unchecked brush calls Wkb.setCurActionType(100003).
            case 100002:
                brushButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_solid_pen));
                brushButton.setChecked(true);
                brushButton.setValue(actionType);
                break;

            case 100003:
                brushButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_pen));
                brushButton.setChecked(true);
                brushButton.setValue(actionType);
                break;
            case 100004:
                brushButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pen));
                brushButton.setChecked(true);
                brushButton.setValue(actionType);
                break;
            case 100005:
                brushButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_mark_pen));
                brushButton.setChecked(true);
                brushButton.setValue(actionType);
                break;

            // Every case from here through 202003 follows the brush pattern on shapeButton. One
            // icon and one stored action type are shared by all of these shapes and measuring
            // tools, so the button always shows the last shape that was selected.
            case 200001:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_solid_line));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 200002:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_line));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 200003:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ellipse));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 200004:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rectangle));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;

            case 200005:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_polygon));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;

            case 200006:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_arrow));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;

            case 200007:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_star));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;

            case 200008:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_bubble));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;

            //曲线
            case 200009:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_curve));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //四象限
            case 200010:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_axis));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //等腰三角
            case 200011:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isoceles_triangle));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //等边三角
            case 200012:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_regular_triangle));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //正方形
            case 200013:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_square));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //圆形
            case 200014:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_circle));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //直角
            case 200015:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_angle));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //抛物线
            case 200016:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //立方体
            case 200017:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cube));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //菱形
            case 200019:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rhombus));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //直角三角形
            case 200020:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_right_triangle));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //等腰
            case 200021:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isosceles_right_triangle));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //圆柱
            case 200022:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cylinder));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //圆锥
            case 200023:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cone));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 200024:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.smartpen));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                // The original comment means "parallelogram".
                break;
            //平行四边形
            case 200025:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parallelogram));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //二维坐标系
            case 200026:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pure_axis));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //量角器
            case 200027:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_protractor));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            //网格
            case 200028:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_grid));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            // 函数
            case 200029:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola2));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 200030:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 200031:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse2));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201001:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_01));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201002:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_02));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201003:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_03));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201004:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_04));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201005:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_05));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201006:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_06));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201007:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_07));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201008:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_08));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201009:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_09));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201010:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_10));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201011:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_11));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201012:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_12));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201013:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_13));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201014:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_14));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201015:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_15));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201016:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_16));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201017:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_17));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201018:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_18));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 201019:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_19));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;

            case 202001:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_caliper));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 202002:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ruler));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            case 202003:
                shapeButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_compass));
                shapeButton.setChecked(true);
                shapeButton.setValue(actionType);
                break;
            // The move button is only checked here. Its value and icon are left alone, and case
            // 3000004 does the same thing.
            case 400001:
                moveButton.setChecked(true);
                break;
            // The two selection variants share one button. The stored value decides which of the
            // two action types a later tap on the unchecked button restores: 400002 with the
            // selection icon, or 400004 with the crop icon.
            case 400002:
                selectionButton.setValue(400002);
                selectionButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_selection));
                selectionButton.setChecked(true);
                break;
            case 400004:
                selectionButton.setValue(400004);
                selectionButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_crop));
                selectionButton.setChecked(true);
                break;
            // The eraser is only checked. Its stored value is not changed, so a tap on the
            // unchecked eraser sends whatever value the layout or an earlier setValue gave it.
            case 900001:
                eraserButton.setChecked(true);
                break;
            // The cursor icon comes from the engine's current cursor type, not from actionType.
            // This case can therefore be called just to refresh the icon after the cursor style
            // changes.
            case 3000002:
                int cursorType = Wkb.getCursorType();
                // Cursor types 1 to 6 each pick a drawable. Any other value keeps the current
                // icon, but that value is still stored below.
                switch (cursorType) {
                    case 1:
                        cursorButton.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_red));
                        break;
                    case 2:
                        cursorButton.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_white));
                        break;
                    case 3:
                        cursorButton.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_black));
                        break;
                    case 4:
                        cursorButton.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_point_large));
                        break;
                    case 5:
                        cursorButton.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_point));
                        break;
                    case 6:
                        cursorButton.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_hand));
                        break;
                }
                // The stored value here is the cursor type, not an action type. This is why the
                // cursor branch of the click listener passes 3000002 directly instead of calling
                // getValue.
                cursorButton.setValue(cursorType);
                // The button is checked only if the engine is actually in cursor mode. A call made
                // just to refresh the icon while another tool is active leaves it unchecked.
                if (Wkb.getCurActionType() == 3000002) {
                    cursorButton.setChecked(true);
                }
                break;
            case 3000004:
                moveButton.setChecked(true);
                break;
        }
    }

    /**
     * Must run before the eraser, camera or more buttons are tapped, because those branches pass
     * these two fields on. Before that, they are passed as null.
     */
    public void init(Activity activity, CropParams2 moreMenu) {
        this.activity = activity;
        this.moreMenu = moreMenu;
    }

    /**
     * Restores the toolbar after hide. GONE becomes VISIBLE and the strip takes its layout space
     * again.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Clears the checked flag on the six tool buttons. The camera, more and menu buttons have no
     * checked state here and are left as they are.
     */
    public void resetToolStates() {
        brushButton.setChecked(false);
        shapeButton.setChecked(false);
        eraserButton.setChecked(false);
        cursorButton.setChecked(false);
        selectionButton.setChecked(false);
        // Only the selection button gets its value and icon reset. Brush and shape keep their last
        // variant, so after 400004 (crop) a reset returns the next selection tap to 400002, while
        // a reset after 200004 still leaves 200004 on shapeButton.
        selectionButton.setValue(400002);
        selectionButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_selection));
        moveButton.setChecked(false);
    }

    /**
     * Built as a field initializer so it exists before bindViews attaches it. Most tool branches
     * follow the same order: ignore the tap if the button is disabled, open the variant popup if
     * it is already checked, and otherwise switch the engine to the button's stored action type.
     */
    private OnClickListener toolClickListener = new OnClickListener() {
        // The Chinese comment inside this method means "toolbar click event".
        @Override
        public void onClick(View view) {
            // 工具栏点击事件
            switch (view.getId()) {
                case R.id.tbar_brush:
                    // A disabled button returns before any popup or engine call, so it neither
                    // opens its popup nor changes the tool.
                    if (brushButton.isDisabled()) return;
                    // A second tap on the active brush opens the brush variant popup instead of
                    // setting the action type again.
                    if (brushButton.isChecked()) {
                        ToolbarPopupManager.getInstance().showBrushPopup(brushButton);
                        return;
                    }
                    // Unlike the shape branch, this does not reset or check any buttons. The brush
                    // only shows as checked once selectTool(brushValue) or setChecked is called
                    // from elsewhere.
                    Wkb.setCurActionType(brushButton.getValue());
                    break;
                case R.id.tbar_shape:
                    if (shapeButton.isDisabled()) return;
                    if (shapeButton.isChecked()) {
                        ToolbarPopupManager.getInstance().showShapePopup(shapeButton);
                        return;
                    }
                    // Clearing every tool first leaves the shape button as the only checked tool,
                    // and it also resets the selection button to 400002.
                    resetToolStates();
                    shapeButton.setChecked(true);
                    Wkb.setCurActionType(shapeButton.getValue());
                    break;
                case R.id.tbar_eraser:
                    if (eraserButton.isDisabled()) return;
                    if (eraserButton.isChecked()) {
                        ToolbarPopupManager.getInstance().showEraserPopup(activity, eraserButton);
                        return;
                    }
                    Wkb.setCurActionType(eraserButton.getValue());
                    break;
                case R.id.tbar_selection:
                    if (selectionButton.isDisabled()) return;
                    if (selectionButton.isChecked()) {
                        ToolbarPopupManager.getInstance().showSelectionPopup(selectionButton);
                        return;
                    }
                    // Sends either 400002 or 400004, whichever variant selectTool or
                    // resetToolStates last stored.
                    Wkb.setCurActionType(selectionButton.getValue());
                    break;
                case R.id.tbar_cursor:
                    if (cursorButton.isDisabled()) return;
                    if (cursorButton.isChecked()) {
                        // Clicks inside the cursor popup turn the host's spotlight on through
                        // uiListener. If no listener has been set, those clicks do nothing here.
                        ToolbarPopupManager.getInstance().showCursorPopup(cursorButton, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (uiListener != null) {
                                    uiListener.setSpotLightVisible(true);
                                }
                            }
                        }, true);
                        return;
                    }
                    // A constant is sent instead of getValue, because cursorButton's value holds
                    // the cursor style (1 to 6), not an action type.
                    Wkb.setCurActionType(3000002);
                    break;
                case R.id.tbar_move:
                    // The roam guide is anchored on menuButton and is requested before the
                    // disabled check, so it is shown even when the move button is disabled.
                    GuideManager.getInstance().showRoamGuide(menuButton);
                    if (moveButton.isDisabled()) return;
                    // The move tool has no checked-state popup. Every enabled tap sends its stored
                    // value again.
                    Wkb.setCurActionType(moveButton.getValue());
                    break;
                case R.id.tbar_camera:
                    // When the engine already shows a camera, this shows a busy toast and stops,
                    // so a second preview is never opened. The camera button has no disabled
                    // check.
                    if (Wkb.cameraVisible()) {
                        BaseApplication.showToast(AppContext.getStringById(R.string.camera_busy));
                        return;
                    }
                    ToolbarPopupManager.getInstance().openCameraPreview(activity);
                    break;
                case R.id.tbar_more:
                    // The recording and sharing flags are read at tap time, so the popup reflects
                    // the current state even if it changed since the last opening.
                    ToolbarPopupManager.getInstance().showMorePopup(activity,
                            moreButton, moreMenu,
                            ScreenRecorder.getInstance().isRunning(), ScreenShareManager.getInstance().isSharing());
                    break;
                case R.id.tbar_menu:
                    // This check is what enforces the lock set by the recording and testing
                    // listeners. Without a uiListener, the tap does nothing.
                    if (menuButton.isDisabled()) return;
                    if (uiListener != null) uiListener.openLeftMenu();
                    break;
            }
        }
    };

    /**
     * Can be called again at any time to replace the callback. Passing null silences the spotlight
     * and menu actions without any error.
     */
    public void setUIListener(PageViewCallback uiListener) {
        this.uiListener = uiListener;
    }

}
