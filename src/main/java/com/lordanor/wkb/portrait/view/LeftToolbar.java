/*
 * A toolbar view that inflates nine icon buttons and routes their clicks either into a new current
 * action type on the Wkb engine or into popups from PopupManager. It also mirrors the engine's
 * action back onto the icons. Outside code pushes the active action in through selectTool, which
 * clears the tool check marks through resetChecks and then checks one icon, giving it a drawable
 * and a stored value. A tap on an unchecked tool icon sends that stored value to
 * Wkb.setCurActionType, while a tap on an already checked icon opens the matching popup instead.
 * setHost supplies the activity and CropParams2 object that the eraser, camera and more branches
 * use, setUIListener supplies the menu and spotlight callback, and the ScreenRecorder listener
 * toggles the menu icon's disabled flag.
 */
package com.lordanor.wkb.portrait.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.portrait.ToolbarUiListener;
import com.lordanor.wkb.portrait.colors.PopupManager;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.view.ImageIcon;

import app.crop.CropParams2;

import java.lang.ref.WeakReference;

import wkb.core2.export.Wkb;

public class LeftToolbar extends LinearLayout {

    /**
     * Code-only constructor; it delegates with null attributes, so inflation, binding and listener
     * registration all happen once, in the two-argument constructor.
     */
    public LeftToolbar(Context context) {
        this(context, null);
    }

    public LeftToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // findViewById in bindViews can reach them; bindViews must therefore come after this call.
        LayoutInflater.from(context).inflate(R.layout.view_wb_lefttoolbar, this, true);
        bindViews();

        // Registered once per instance on the ScreenRecorder singleton while the toolbar is in its
        // window. The menu icon is disabled while recording and enabled again on stop. A pause
        // leaves it in whatever state it already has.
        ScreenRecorder.getInstance().addStateListener(this, new ScreenRecorder.RecordStateListener() {
            @Override
            public void onRecording() {
                // menuIcon is assigned by bindViews before this listener is registered, so the
                // callbacks find it already bound.
                menuIcon.setDisabled(true);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {
                menuIcon.setDisabled(false);
            }
        });
    }

    /**
     * The brush, shape, eraser, selection and move icons hand their stored ImageIcon value to Wkb
     * when tapped while unchecked; the cursor icon's value holds the engine's cursor type instead.
     */
    private ImageIcon brushIcon;
    private ImageIcon shapeIcon;
    private ImageIcon eraserIcon;
    private ImageIcon cursorIcon;
    private ImageIcon selectionIcon;
    private ImageIcon moveIcon;
    /**
     * Camera, more and menu open a preview, popup or menu and never set an action type;
     * resetChecks leaves their checked state alone.
     */
    private ImageIcon cameraIcon;
    private ImageIcon moreIcon;
    private ImageIcon menuIcon;

    /**
     * Null until setHost runs; the eraser popup, camera and more branches call get() on it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Held strongly and handed unchanged to the more popup.
     */
    private CropParams2 popupHost;

    /**
     * Every icon gets the one shared toolClickListener, which branches on the view id; that
     * listener is already assigned here because instance field initializers run before the
     * constructor body.
     */
    private void bindViews() {
        brushIcon = (ImageIcon) findViewById(R.id.tbar_brush);
        brushIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // tool type 2 is a stylus
                if (event.getToolType(0) == 2) {
                    // Only stylus touches enable stylus support; a finger touch never switches it
                    // off here.
                    AppContext.enableSupportStylus(true);
                }
                // Returning false leaves the event unconsumed, so normal click handling still runs
                // and the tap reaches toolClickListener.
                return false;
            }
        });
        brushIcon.setOnClickListener(toolClickListener);
        shapeIcon = (ImageIcon) findViewById(R.id.tbar_shape);
        shapeIcon.setOnClickListener(toolClickListener);
        eraserIcon = (ImageIcon) findViewById(R.id.tbar_eraser);
        eraserIcon.setOnClickListener(toolClickListener);
        cursorIcon = (ImageIcon) findViewById(R.id.tbar_cursor);
        cursorIcon.setOnClickListener(toolClickListener);
        selectionIcon = (ImageIcon) findViewById(R.id.tbar_selection);
        selectionIcon.setOnClickListener(toolClickListener);
        moveIcon = (ImageIcon) findViewById(R.id.tbar_move);
        moveIcon.setOnClickListener(toolClickListener);
        cameraIcon = (ImageIcon) findViewById(R.id.tbar_camera);
        cameraIcon.setOnClickListener(toolClickListener);
        moreIcon = (ImageIcon) findViewById(R.id.tbar_more);
        moreIcon.setOnClickListener(toolClickListener);
        menuIcon = (ImageIcon) findViewById(R.id.tbar_menu);
        menuIcon.setOnClickListener(toolClickListener);
    }

    /**
     * Clears the check mark on all six tool icons; camera, more and menu are not touched.
     */
    public void resetChecks() {
        brushIcon.setChecked(false);
        shapeIcon.setChecked(false);
        eraserIcon.setChecked(false);
        cursorIcon.setChecked(false);
        selectionIcon.setChecked(false);
        // The selection icon falls back to value 400002 and its default drawable, so a crop choice
        // (400004) is lost on every reset, while brush and shape keep their last value and
        // drawable and a later unchecked tap re-sends that last variant.
        selectionIcon.setValue(400002);
        selectionIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_selection));
        moveIcon.setChecked(false);
    }

    /**
     * Reflects an action code onto the toolbar: resetChecks runs first so at most one tool ends up
     * checked, then the matching case checks one icon, sets its drawable and usually stores the
     * code as its value. For example selectTool(200003) unchecks brush, gives shapeIcon the
     * brush_ellipse drawable, checks it and stores 200003, so the next unchecked tap on shape
     * sends 200003 back to Wkb. A code with no case leaves every tool unchecked.
     */
    public void selectTool(int actionType) {
        resetChecks();
        switch (actionType) {
            // Codes from 100002 to 100005 land on brushIcon, each with drawable, check mark, then
            // value.
            case 100002:
                brushIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_solid_pen));
                brushIcon.setChecked(true);
                brushIcon.setValue(100002);
                break;
            case 100003:
                brushIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_pen));
                brushIcon.setChecked(true);
                brushIcon.setValue(100003);
                break;
            case 100004:
                brushIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pen));
                brushIcon.setChecked(true);
                brushIcon.setValue(100004);
                break;
            case 100005:
                brushIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_mark_pen));
                brushIcon.setChecked(true);
                brushIcon.setValue(100005);
                break;
            // From here through 202003 every code lands on shapeIcon, following the same drawable,
            // check, value pattern.
            case 200001:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_solid_line));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200001);
                break;
            case 200002:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_line));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200002);
                break;
            case 200003:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ellipse));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200003);
                break;
            case 200004:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rectangle));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200004);
                break;
            case 200005:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_polygon));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200005);
                break;
            case 200006:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_arrow));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200006);
                break;
            case 200007:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_star));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200007);
                break;
            case 200008:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_bubble));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200008);
                break;
            case 200009:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_curve));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200009);
                break;
            case 200010:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_axis));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200010);
                break;
            case 200011:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isoceles_triangle));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200011);
                break;
            case 200012:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_regular_triangle));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200012);
                break;
            case 200013:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_square));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200013);
                break;
            case 200014:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_circle));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200014);
                break;
            case 200015:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_angle));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200015);
                break;
            case 200016:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200016);
                break;
            case 200017:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cube));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200017);
                break;
            case 200019:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rhombus));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200019);
                break;
            case 200020:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_right_triangle));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200020);
                break;
            case 200021:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isosceles_right_triangle));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200021);
                break;
            case 200022:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cylinder));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200022);
                break;
            case 200023:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cone));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200023);
                break;
            case 200024:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.smartpen));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200024);
                break;
            case 200025:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parallelogram));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200025);
                break;
            case 200026:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pure_axis));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200026);
                break;
            case 200027:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_protractor));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200027);
                break;
            case 200028:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_grid));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(200028);
                break;
			case 200029:
				shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola2));
				shapeIcon.setChecked(true);
				shapeIcon.setValue(200029);
				break;
			case 200030:
				shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse));
				shapeIcon.setChecked(true);
				shapeIcon.setValue(200030);
				break;
			case 200031:
				shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse2));
				shapeIcon.setChecked(true);
				shapeIcon.setValue(200031);
				break;
            case 201001:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_01));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201001);
                break;
            case 201002:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_02));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201002);
                break;
            case 201003:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_03));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201003);
                break;
            case 201004:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_04));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201004);
                break;
            case 201005:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_05));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201005);
                break;
            case 201006:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_06));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201006);
                break;
            case 201007:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_07));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201007);
                break;
            case 201008:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_08));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201008);
                break;
            case 201009:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_09));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201009);
                break;
            case 201010:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_10));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201010);
                break;
            case 201011:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_11));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201011);
                break;
            case 201012:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_12));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201012);
                break;
            case 201013:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_13));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201013);
                break;
            case 201014:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_14));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201014);
                break;
            case 201015:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_15));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201015);
                break;
            case 201016:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_16));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201016);
                break;
            case 201017:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_17));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201017);
                break;
            case 201018:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_18));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201018);
                break;
            case 201019:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_19));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(201019);
                break;
            case 202001:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_caliper));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(202001);
                break;
            case 202002:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ruler));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(202002);
                break;
            case 202003:
                shapeIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_compass));
                shapeIcon.setChecked(true);
                shapeIcon.setValue(202003);
                break;
            // The eraser only gets its check mark; its value is not changed here, so its tap sends
            // whatever value it already holds.
            case 900001:
                eraserIcon.setChecked(true);
                break;
            case 3000002:
                // The cursor drawable follows the engine's cursor type, not actionType.
                int cursorType = Wkb.getCursorType();
                // A cursor type outside 1 to 6 keeps the previous drawable but still becomes the
                // icon's value below.
                switch (cursorType) {
                    case 1:
                        cursorIcon.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_red));
                        break;
                    case 2:
                        cursorIcon.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_white));
                        break;
                    case 3:
                        cursorIcon.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_black));
                        break;
                    case 4:
                        cursorIcon.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_point_large));
                        break;
                    case 5:
                        cursorIcon.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_point));
                        break;
                    case 6:
                        cursorIcon.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_hand));
                        break;
                }
                // The cursor icon stores the cursor type rather than 3000002, which is why the
                // cursor tap branch sends 3000002 directly instead of calling getValue.
                cursorIcon.setValue(cursorType);
                // The check mark is set only when the engine's current action is already the
                // cursor action, so selectTool(3000002) at any other time refreshes the cursor
                // drawable but leaves every tool unchecked after resetChecks.
                if (Wkb.getCurActionType() == 3000002) {
                    cursorIcon.setChecked(true);
                }
                break;
            // Both codes check moveIcon without changing its value, so a move tap sends the value
            // the icon already holds.
            case 400001:
            case 3000004:
                moveIcon.setChecked(true);
                break;
            case 400002:
                selectionIcon.setValue(400002);
                selectionIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_selection));
                selectionIcon.setChecked(true);
                break;
            case 400004:
                // Stores 400004 with the crop drawable; the next resetChecks puts back 400002.
                selectionIcon.setValue(400004);
                selectionIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_crop));
                selectionIcon.setChecked(true);
                break;
        }
    }

    /**
     * Shared by all nine icons. Being an instance field initializer, it is assigned after super()
     * and before the constructor body, so bindViews attaches a non-null listener; assigning it
     * later in the constructor would attach null. Each branch either returns early (disabled icon,
     * popup, camera, more, menu, unknown id) or sets actionType and breaks to the single
     * Wkb.setCurActionType call at the end.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int actionType;
            // Switching on R.id values needs them to be compile-time constants, as they are in an
            // application module's R class.
            switch (v.getId()) {
                case R.id.tbar_brush:
                    // A disabled icon swallows the tap before any popup or action change.
                    if (brushIcon.isDisabled()) {
                        return;
                    }
                    // A second tap on the active tool opens its variant popup instead of
                    // re-sending the action.
                    if (brushIcon.isChecked()) {
                        PopupManager.getInstance().showBrushPopup(brushIcon);
                        return;
                    }
                    // The brush check mark is not changed here; it changes when selectTool or
                    // resetChecks runs.
                    actionType = brushIcon.getValue();
                    break;
                case R.id.tbar_shape:
                    if (shapeIcon.isDisabled()) {
                        return;
                    }
                    if (shapeIcon.isChecked()) {
                        PopupManager.getInstance().showShapePopup(shapeIcon);
                        return;
                    }
                    // Unlike the other tool branches, shape clears the other marks and checks
                    // itself at once, before the engine is told.
                    resetChecks();
                    shapeIcon.setChecked(true);
                    actionType = shapeIcon.getValue();
                    break;
                case R.id.tbar_eraser:
                    if (eraserIcon.isDisabled()) {
                        return;
                    }
                    if (eraserIcon.isChecked()) {
                        // activityRef.get() returns null once the activity has been collected, and
                        // that null is passed on to the popup.
                        PopupManager.getInstance().showEraserPopup(activityRef.get(), eraserIcon);
                        return;
                    } else {
                        actionType = eraserIcon.getValue();
                        break;
                    }
                case R.id.tbar_cursor:
                    if (cursorIcon.isDisabled()) {
                        return;
                    }
                    if (cursorIcon.isChecked()) {
                        // The extra listener shows the spotlight through uiListener, and does
                        // nothing when no listener is set.
                        PopupManager.getInstance().showCursorPopup(cursorIcon, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (uiListener != null) {
                                    uiListener.setSpotLightVisible(true);
                                }
                            }
                        });
                        return;
                    } else {
                        // Sent directly because cursorIcon's value holds the cursor type, not an
                        // action code.
                        actionType = 3000002;
                    }
                    break;
                case R.id.tbar_selection:
                    if (selectionIcon.isDisabled()) {
                        return;
                    }
                    if (selectionIcon.isChecked()) {
                        PopupManager.getInstance().showSelectionPopup(selectionIcon);
                        return;
                    }
                    actionType = selectionIcon.getValue();
                    break;
                case R.id.tbar_move:
                    if (moveIcon.isDisabled()) {
                        return;
                    }
                    // The move icon has no popup, so any tap on an enabled move icon sends its
                    // value, checked or not.
                    actionType = moveIcon.getValue();
                    break;
                case R.id.tbar_camera:
                    // When the engine reports the camera as visible, a toast is shown and no
                    // preview opens; neither path changes the action type.
                    if (Wkb.cameraVisible()) {
                        BaseApplication.showToast(AppContext.getStringById(R.string.camera_busy));
                        return;
                    }
                    PopupManager.getInstance().openCameraPreview(activityRef.get());
                    return;
                case R.id.tbar_more:
                    // The more popup receives whether ScreenRecorder is currently running; this
                    // branch has no disabled check.
                    PopupManager.getInstance().showMorePopup(activityRef.get(), moreIcon, popupHost, ScreenRecorder.getInstance().isRunning());
                    return;
                case R.id.tbar_menu:
                    if (menuIcon.isDisabled()) {
                        return;
                    }
                    // With no listener set, a menu tap does nothing.
                    if (uiListener != null) {
                        uiListener.openLeftMenu();
                    }
                    return;
                // Unknown ids return without touching Wkb.
                default:
                    return;
            }
            // Reached only from the brush, shape, eraser, cursor, selection and move branches;
            // apart from the shape branch, the icons are not updated here and change when
            // selectTool is next called.
            Wkb.setCurActionType(actionType);
        }
    };

    /**
     * Must run before the eraser popup, camera or more icon is tapped, since those branches call
     * activityRef.get(). The activity is held through a WeakReference so this view does not keep
     * it reachable, and calling again replaces both references.
     */
    public void setHost(Activity host, CropParams2 popupHost) {
        this.activityRef = new WeakReference<>(host);
        this.popupHost = popupHost;
    }

    /**
     * Null until setUIListener runs; each use checks for null first.
     */
    private ToolbarUiListener uiListener;

    /**
     * Passing null turns off the menu and spotlight callbacks.
     */
    public void setUIListener(ToolbarUiListener listener) {
        this.uiListener = listener;
    }

}
