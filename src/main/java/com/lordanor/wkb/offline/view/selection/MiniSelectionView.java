/*
 * Compact badge showing how many entries are selected, with a close button; tapping the badge asks
 * the host to expand to the full panel. Touches are read in screen coordinates and classed as a
 * tap or a drag by the system touch slop. Only an ACTION_UP without a drag counts as a tap.
 */
package com.lordanor.wkb.offline.view.selection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

public class MiniSelectionView extends
    com.lordanor.wkb.offline.view.selection.BaseSelectionView {

  private OnElementClickListener onElementClickListener;

  private AppCompatTextView tv_num;
  private ImageView iv_close;
  private float mLastTouchX;
  private float mLastTouchY;
  /**
   * Set once a gesture moves past the touch slop; reset on each ACTION_DOWN.
   */
  private boolean isMove = false;

  public MiniSelectionView(@NonNull Context context) {
    super(context);
    initView();
  }

  private void initView() {
    LayoutInflater.from(getContext())
        .inflate(R.layout.view_mini_selection_view, this, true);
    iv_close = (ImageView) findViewById(R.id.iv_close);
    tv_num = (AppCompatTextView) findViewById(R.id.tv_num);

    iv_close.setOnClickListener(onClickListener);
  }

  private OnClickListener onClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.iv_close) {
        if (onElementClickListener != null) {
          onElementClickListener.onClose();
        }
      }
    }
  };

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Screen coordinates, since the floating parent follows the finger during a drag.
    final float x = event.getRawX();
    final float y = event.getRawY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mLastTouchX = x;
        mLastTouchY = y;
        isMove = false;
        break;
      case MotionEvent.ACTION_MOVE:
        final float dx = x - mLastTouchX;
        final float dy = y - mLastTouchY;
        // Once a drag is detected, it stays a drag until the next ACTION_DOWN. With a slop of 8
        // px, a move of dx 6 and dy 8 gives a distance of 10 and counts as a drag.
        if (!isMove) {
          double sqrt = Math.sqrt(dx * dx + dy * dy);
          if (sqrt > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            isMove = true;
          }
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        break;
      case MotionEvent.ACTION_OUTSIDE:
        break;
      case MotionEvent.ACTION_UP:
        if (!isMove) {
          if (onElementClickListener != null) {
            onElementClickListener.onExpand(this);
          }
        }
        break;
    }
    // Returning false leaves the event unconsumed by this view.
    return false;
  }

  public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
    this.onElementClickListener = onElementClickListener;
  }

  @Override
  public void updateSelected(BigSelectionView.Selected selected) {
    // Shows the number of ids in the result through the selected_num format string; for example,
    // three ids pass "3".
    if (tv_num != null) {
      tv_num.setText(String
          .format(BaseApplication.context().getString(R.string.selected_num), "" + selected.id.length));

    }
  }


  public interface OnElementClickListener {

    void onExpand(View view);

    void onClose();
  }
}
