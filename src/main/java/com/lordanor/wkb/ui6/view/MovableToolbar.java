/*
 * A floating tool palette that the user drags inside a FrameLayout and whose row of tool buttons
 * can be collapsed or expanded. Touches on the expand button go to onTouchEvent, which shifts the
 * FrameLayout margins through moveBy, and on release clampToContainer keeps them within the
 * container sizes reported by Wkb. Taps on tool icons either send the icon's stored action type to
 * Wkb.setCurActionType or, when the icon is already checked, open that tool's popup. selectTool
 * mirrors an externally chosen action type back onto the icons. The parent must be a FrameLayout,
 * since every margin access casts to FrameLayout.LayoutParams, and setHost must run before taps
 * that start activities or popups.
 */
package com.lordanor.wkb.ui6.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachUserClazz;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.importer.PageViewCallback;
import com.lordanor.wkb.ui6.edit.ScreenInfo;
import com.lordanor.wkb.ui6.edit.ToolbarPopupManager;
import com.lordanor.wkb.launch.InteractTeachActivity;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.ImageIcon;

import app.crop.CropParams2;

import java.util.List;

import wkb.core2.export.Wkb;

public class MovableToolbar extends LinearLayout {

  public MovableToolbar(Context context) {
    this(context, null);
  }

  /**
   * Inflation attaches the layout to this view, so the findViewById calls in bindIcons and
   * bindExpandButton only find their children after it has run.
   */
  public MovableToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    final LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.theme6_toolbar_movable, this, true);
    bindIcons();
    bindExpandButton();
  }

  /**
   * Runs a measure pass and returns the measured height, so it works before the view has been laid
   * out; show and collapse depend on that.
   */
  private int measureHeight(LinearLayout view) {
    view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    return view.getMeasuredHeight();
  }

  /**
   * Shifts both margins by lastX + x - downX (and likewise for y), with each term truncated to
   * int. During a drag x is the offset from the last event, so the sum equals the finger's current
   * position minus the original grab point. The view therefore moves just enough to keep the grab
   * point under the finger.
   */
  private void moveBy(float x, float y) {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
    params.leftMargin += (int) lastX + (int) x - (int) downX;
    params.topMargin += (int) lastY + (int) y - (int) downY;
    setLayoutParams(params);
  }

  private int measureWidth(LinearLayout view) {
    view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    return view.getMeasuredWidth();
  }

  /**
   * Pins the margins into [0, container size - toolbar size] on each axis, with sizes taken from
   * Wkb's base container. For example, with a container 1000 wide and a toolbar 300 wide, maxX is
   * 700, so a leftMargin of -5 becomes 0 and 820 becomes 700.
   */
  private void clampToContainer() {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
    int canvasContainerWidth = Wkb.getBaseContainerWidth();
    int canvasContainerHeight = Wkb.getBaseContainerHeight();
    float maxX = canvasContainerWidth - measureWidth(this);
    float maxY = canvasContainerHeight - measureHeight(this);
    float initX = params.leftMargin;
    float initY = params.topMargin;
    float finalX = initX;
    float finalY = initY;
    if (initX < 0) {
      finalX = 0;
    }
    // The upper bound is tested after the lower one, so when the toolbar is larger than the
    // container it takes precedence and the margin ends at maxX.
    if (finalX > maxX) {
      finalX = maxX;
    }
    if (initY < 0) {
      finalY = 0;
    }
    if (finalY > maxY) {
      finalY = maxY;
    }

    params.leftMargin = (int) finalX;
    params.topMargin = (int) finalY;
    setLayoutParams(params);
  }

  /**
   * Shrinks the button row horizontally over 60 ms. Only once that delay has passed does it move
   * the toolbar and hide the row, so the animation is visible before the layout changes.
   */
  private void collapse() {
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(buttonsWrapper, "scaleX", 1f, 0f);
    // Putting the pivot at the row's right edge makes the row shrink toward the expand button.
    buttonsWrapper.setPivotX(measureWidth(buttonsWrapper));
    int duration = 60;
    animatorSet.setDuration(duration);
    animatorSet.play(scaleAnim);
    animatorSet.start();
    buttonsWrapper.postDelayed(new Runnable() {
      @Override
      public void run() {
        int displayWidth = Wkb.getDisplayWidth();
        int displayHeight = Wkb.getDisplayHeight();
        int canvasContainerWidth = Wkb.getCanvasContainerWidth();
        int canvasContainerHeight = Wkb.getCanvasContainerHeight();
        // The target is 10 px in from the left edge and 10 px up from the bottom edge of a
        // container centred on the display, plus the notch height on x. It is then turned into an
        // offset from the current on-screen position and passed to moveTo.
        int x = (displayWidth - canvasContainerWidth) / 2 + 10 + ScreenInfo.getInstance().getNotchHeight();
        int y = (displayHeight - canvasContainerHeight) / 2 + canvasContainerHeight - 10 - measureHeight(MovableToolbar.this);
        int[] mLoc = new int[2];
        MovableToolbar.this.getLocationOnScreen(mLoc);
        moveTo(x - mLoc[0], y - mLoc[1]);
        expandButton.setBackgroundResource(R.drawable.theme1_toolbar_screenshare_border_3);
        buttonsWrapper.setVisibility(View.GONE);
      }
    }, duration);
    expandButton.setImageResource(R.drawable.double_arrow_right);
    if (uiListener != null) {
      uiListener.hideInteractiveToolbar();
    }
    // This clamp runs at once, before the delayed move above, so that move is not clamped here.
    clampToContainer();
  }

  /**
   * The row is made visible before it scales from 0 to 1 over 80 ms, otherwise the animation would
   * play on a hidden view. The clamp afterwards pulls the wider toolbar back inside the container.
   */
  private void expand() {
    buttonsWrapper.setVisibility(View.VISIBLE);
    int duration = 80;
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(buttonsWrapper, "scaleX", 0f, 1f);
    buttonsWrapper.setPivotX(measureWidth(buttonsWrapper));
    animatorSet.setDuration(duration);
    animatorSet.play(scaleAnim);
    animatorSet.start();
    expandButton.setBackgroundResource(R.drawable.theme1_toolbar_screenshare_border_2);
    expandButton.setImageResource(R.drawable.double_arrow_left);
    clampToContainer();
  }

  /**
   * Every tool icon shares clickListener, which tells them apart by view id.
   */
  private void bindIcons() {
    brushIcon = (ImageIcon) findViewById(R.id.tbar_brush);
    brushIcon.setOnClickListener(clickListener);
    eraserIcon = (ImageIcon) findViewById(R.id.tbar_eraser);
    eraserIcon.setOnClickListener(clickListener);
    cursorIcon = (ImageIcon) findViewById(R.id.tbar_cursor);
    cursorIcon.setOnClickListener(clickListener);
    selectionIcon = (ImageIcon) findViewById(R.id.tbar_selection);
    selectionIcon.setOnClickListener(clickListener);
    moveIcon = (ImageIcon) findViewById(R.id.tbar_move);
    moveIcon.setOnClickListener(clickListener);
    cameraIcon = (ImageIcon) findViewById(R.id.tbar_camera);
    cameraIcon.setOnClickListener(clickListener);

    interactiveIcon = (ImageIcon) findViewById(R.id.tbar_interactive);
    interactiveIcon.setOnClickListener(clickListener);

    zoomOutIcon = (ImageIcon) findViewById(R.id.tbar_zoomout);
    zoomOutIcon.setOnClickListener(clickListener);

    shapeIcon = (ImageIcon) findViewById(R.id.tbar_shape);
    shapeIcon.setOnClickListener(clickListener);
  }

  private void bindExpandButton() {
    buttonsWrapper = (LinearLayout) findViewById(R.id.tbar_btns_wrapper);
    // Touches that land on the row itself, rather than on a child button, are consumed here, so
    // they neither drag the toolbar nor fall through to views behind it.
    buttonsWrapper.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    expandButton = (ImageView) findViewById(R.id.tbar_btns_expand);
    // Touches on the expand button are forwarded to onTouchEvent so the toolbar can be dragged by
    // it. Returning false lets the button's own handling continue, so its click still fires, and
    // it fires after ACTION_UP has set wasClicked.
    expandButton.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        onTouchEvent(event);
        return false;
      }
    });
    expandButton.setOnClickListener(clickListener);
  }

  /**
   * Only reached once the click handler has confirmed a logged-in user, so getLoginUserBean is not
   * null here. A null or empty class list opens InteractTeachActivity; otherwise the interactive
   * bar is shown.
   */
  private void openInteractive() {
    LoginUserBean loginUser = BaseApplication.getLoginUserBean();
    List<TeachUserClazz> clazz = TeachUserClazzDaoHelper.getInstance().queryByUser(loginUser.getUserid());
    if (clazz == null || clazz.size() == 0) {
      Intent activityIntent = new Intent(activity, InteractTeachActivity.class);
      activity.startActivity(activityIntent);
    } else {
      showInteractiveBar();
    }
  }

  /**
   * The bar is anchored at the interactive icon's screen x and 225 dp above the top of the button
   * row. Nothing is computed when no listener is set.
   */
  private void showInteractiveBar() {
    if (uiListener != null) {
      int[] toolbarLocation = new int[2];
      buttonsWrapper.getLocationOnScreen(toolbarLocation);
      int[] buttonLocation = new int[2];
      interactiveIcon.getLocationOnScreen(buttonLocation);
      int x = buttonLocation[0];
      int y = toolbarLocation[1] - ScreenUtils2.dpToPx(225.0F);
      uiListener.showInteractiveToolbar(x, y);
    }
  }

  /**
   * Hides the interactive toolbar through the listener as well, so it is not left showing after
   * this view is gone.
   */
  public void hideToolbar() {
    setVisibility(View.GONE);
    if (uiListener != null) {
      uiListener.hideInteractiveToolbar();
    }
  }

  /**
   * Checks the toolbar icon that matches the given action type.
   */
  public void selectTool(int actionType) {
    // Every tool is unchecked first, so at most one icon ends up checked. An action type that
    // matches no case leaves all of them unchecked.
    resetToolStates();
    switch (actionType) {
      case 900001:
        eraserIcon.setChecked(true);
        break;
      case 3000002:
        int cursorType = Wkb.getCursorType();
        // A cursor type with no case here keeps the previous drawable, but it is still stored as
        // the icon's value below.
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
        cursorIcon.setValue(cursorType);
        cursorIcon.setChecked(true);
        break;
      // Both of these action types check the move icon.
      case 3000004:
      case 400001:
        moveIcon.setChecked(true);
        break;
      // The brush and shape cases also store the type in the icon's value, so a later tap on that
      // icon while it is unchecked reactivates the same type through clickListener.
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
      case 400002:
        selectionIcon.setValue(400002);
        selectionIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_selection));
        selectionIcon.setChecked(true);
        break;
      case 400003:
        selectionIcon.setValue(400003);
        selectionIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_multi_selection));
        selectionIcon.setChecked(true);
        break;
      case 400004:
        selectionIcon.setValue(400004);
        selectionIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_crop));
        selectionIcon.setChecked(true);
        break;
    }
  }

  /**
   * Grab point of the current gesture, in view coordinates, recorded on ACTION_DOWN and used by
   * moveBy.
   */
  private float downX;
  private float downY;
  /**
   * Position of the previous touch event, so each ACTION_MOVE yields a per-event offset.
   */
  private float lastX;
  private float lastY;

  /**
   * Delegates to moveBy, so the shift also includes the lastX - downX and lastY - downY left over
   * from the last gesture.
   */
  public void moveTo(int x, int y) {
    moveBy(x, y);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only the first pointer is tracked, so a second finger does not steer the drag.
    float x = event.getX(0);
    float y = event.getY(0);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastX = x;
        lastY = y;
        downX = x;
        downY = y;
        wasClicked = false;
        downTime = System.currentTimeMillis();
        break;
      case MotionEvent.ACTION_MOVE:
        float offsetX = x - lastX;
        float offsetY = y - lastY;
        moveBy(offsetX, offsetY);
        lastX = x;
        lastY = y;
        // Any movement marks the gesture as clicked, but ACTION_UP overwrites this flag in every
        // case.
        wasClicked = true;
        break;
      case MotionEvent.ACTION_UP:
        long downDuration = System.currentTimeMillis() - downTime;
        // The expand button toggles only if the press lasted under 300 ms, whether or not the
        // finger moved. A 500 ms drag therefore repositions the toolbar without collapsing it.
        wasClicked = downDuration < 300;
        clampToContainer();
        break;
    }
    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      removeCallbacks(collapseRunnable);
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Only queues the collapse while the row is visible, so a collapsed toolbar is not collapsed
   * again. dispatchTouchEvent cancels the queued collapse on the next touch.
   */
  public void scheduleCollapse(long duration) {
    if (buttonsWrapper != null && expandButton != null && buttonsWrapper.getVisibility() == VISIBLE)
      postDelayed(collapseRunnable, duration);
  }

  public int getLeftMargin() {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
    return params.leftMargin;
  }

  public int getTopMargin() {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
    return params.topMargin;
  }

  /**
   * Remeasures on each call rather than returning the laid-out width.
   */
  public int getViewWidth() {
    return measureWidth(this);
  }

  /**
   * The activity is kept as the context for the intents and popups launched from clickListener.
   */
  public void setHost(Activity activity, CropParams2 containerParam) {
    this.activity = activity;
  }

  /**
   * Places the toolbar 10 px from the left and bottom edges of a canvas container centred on the
   * screen. For example, with a 1920x1080 screen and a 1600x900 container, x = 160 + 10 = 170 and
   * y = 90 + 900 - 10 - height. The result is then clamped.
   */
  public void show() {
    setVisibility(VISIBLE);
    int displayWidth = Wkb.getScreenWidth();
    int displayHeight = Wkb.getScreenHeight();
    int canvasContainerWidth = Wkb.getCanvasContainerWidth();
    int canvasContainerHeight = Wkb.getCanvasContainerHeight();
    int x = (displayWidth - canvasContainerWidth) / 2 + 10;
    int y = (displayHeight - canvasContainerHeight) / 2 + canvasContainerHeight - 10 - measureHeight(this);
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
    params.leftMargin = x;
    params.topMargin = y;
    setLayoutParams(params);
    clampToContainer();
  }

  /**
   * reset all tools state to false, associate with function selectTool
   */
  public void resetToolStates() {
    // Brush and shape keep their last value and drawable, so selectTool's record of the chosen
    // variant survives a reset. The selection icon, by contrast, returns to action 400002 and its
    // default drawable.
    brushIcon.setChecked(false);
    eraserIcon.setChecked(false);
    cursorIcon.setChecked(false);
    selectionIcon.setChecked(false);
    shapeIcon.setChecked(false);
    selectionIcon.setValue(400002);
    selectionIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_selection));
    moveIcon.setChecked(false);
  }

  /**
   * Time of the last ACTION_DOWN, used on ACTION_UP to judge whether the press was short enough to
   * count as a tap.
   */
  private long downTime;

  private Activity activity;

  private ImageIcon brushIcon;
  private ImageIcon eraserIcon;
  private ImageIcon cursorIcon;
  private ImageIcon selectionIcon;
  private ImageIcon shapeIcon;
  private ImageIcon moveIcon;
  private ImageIcon cameraIcon;
  private ImageIcon interactiveIcon;
  private ImageIcon zoomOutIcon;

  private LinearLayout buttonsWrapper;
  private ImageView expandButton;
  /**
   * Set by onTouchEvent and read by the expand-button click, so a long drag on that button does
   * not toggle the row.
   */
  private boolean wasClicked;

  /**
   * Taps on tool icons follow one pattern. A disabled icon ignores the tap; an unchecked icon
   * supplies the action type that is sent to Wkb after the switch; an already-checked icon opens
   * its popup and returns without changing the action. Cases that return early never reach
   * setCurActionType.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int actionType;
      switch (v.getId()) {
        case R.id.tbar_brush:
          if (brushIcon.isDisabled())
            return;

          if (!brushIcon.isChecked()) {
            actionType = brushIcon.getValue();
          } else {
            ToolbarPopupManager.getInstance().showColorPopup(brushIcon, false);
            return;
          }
          break;
        case R.id.tbar_eraser:
          if (eraserIcon.isDisabled())
            return;

          if (!eraserIcon.isChecked()) {
            actionType = eraserIcon.getValue();
          } else {
            ToolbarPopupManager.getInstance().showEraserPopup(activity, eraserIcon, Gravity.TOP, new PopupWindow.OnDismissListener() {
              @Override
              public void onDismiss() {

              }
            });
            return;
          }
          break;
        case R.id.tbar_cursor:
          if (cursorIcon.isDisabled())
            return;

          if (!cursorIcon.isChecked()) {
            // If the engine's cursor type no longer matches the one this icon last showed, the
            // cursor type is set to 4 before the cursor action is activated.
            if (Wkb.getCursorType() != cursorIcon.getValue())
              Wkb.setCursorType(4);
            actionType = 3000002;
          } else {
            ToolbarPopupManager.getInstance().showCursorPopup(cursorIcon, new OnClickListener() {
              @Override
              public void onClick(View v) {
                if (uiListener != null) {
                  uiListener.setSpotLightVisible(true);
                }
              }
            }, false);
            return;
          }
          break;
        case R.id.tbar_selection:
          // A tap on an already-checked selection icon does nothing, since this tool has no popup.
          if (selectionIcon.isDisabled() || selectionIcon.isChecked())
            return;

          actionType = selectionIcon.getValue();
          break;
        case R.id.tbar_shape:
          if (shapeIcon.isDisabled())
            return;

          if (!shapeIcon.isChecked()) {
            actionType = shapeIcon.getValue();
          } else {
            ToolbarPopupManager.getInstance().showShapePopup(shapeIcon, Gravity.TOP, new PopupWindow.OnDismissListener() {
              @Override
              public void onDismiss() {

              }
            });
            return;
          }
          break;
        case R.id.tbar_camera:
          ToolbarPopupManager.getInstance().openCameraPreview(activity);
          return;
        case R.id.tbar_interactive:
          LoginUserBean loginUser = BaseApplication.getLoginUserBean();
          // Users who are not logged in are sent to AccountInput instead of the interactive flow.
          if (loginUser == null || !loginUser.isLogin()) {
            Intent intent = new Intent(activity, AccountInput.class);
            activity.startActivity(intent);
          } else {
            openInteractive();
          }
          return;
        case R.id.tbar_move:
          if (moveIcon.isDisabled())
            return;

          actionType = moveIcon.getValue();
          break;
        case R.id.tbar_zoomout:
          if (uiListener != null) {
            uiListener.zoomout();
          }
          return;
        case R.id.tbar_btns_expand:
          // Toggles on the row's visibility. A press of 300 ms or longer leaves wasClicked false,
          // so nothing happens.
          if (wasClicked)
            if (buttonsWrapper.getVisibility() == VISIBLE)
              collapse();
            else
              expand();
          return;
        default:
          return;
      }
      Wkb.setCurActionType(actionType);
    }
  };
  /**
   * Optional UI callback that may be null. Every use is guarded.
   */
  private PageViewCallback uiListener;

  /**
   * Held in a field so scheduleCollapse and dispatchTouchEvent post and remove the same instance.
   */
  private Runnable collapseRunnable = new Runnable() {
    @Override
    public void run() {
      collapse();
    }
  };

  public void setUIListener(PageViewCallback uiListener) {
    this.uiListener = uiListener;
  }

}
