/*
 * Shows a compact floating race indicator with one line of status text and a close button.
 * checkDevice and classNoCardBind write connection or class status into that text.
 * updateRaceMember replaces it with the first responder's name, and resetAll puts back the waiting
 * message. Touches are sorted into taps, which ask the listener to expand, and drags, which do
 * not.
 */
package com.lordanor.wkb.offline.view.race;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class MiniRaceView extends BaseRaceView {
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Set once a drag passes the touch slop and cleared on each down; an up counts as a tap only
     * while it is false.
     */
    private boolean isMove = false;
    private ImageView iv_close;
    private AppCompatTextView tv_num;
    private OnElementClickListener onElementClickListener;
    private String username;
    List<String> cardIdList = new ArrayList<>();

    private View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    if (onElementClickListener != null)
                        onElementClickListener.onClose();
                    break;
            }
        }
    };

    public MiniRaceView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.view_mini_selection_view, this, true);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_num = (AppCompatTextView) findViewById(R.id.tv_num);
        iv_close.setOnClickListener(onClickListener);
    }

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }


    public interface OnElementClickListener {
        void onClose();

        void onExpand(View v);
    }

    @Override
    public void close() {

    }


    @Override
    protected void checkDevice(String requestState) {
        // Request state "1" shows the waiting message; any other value, null included, shows the
        // connection failure text.
        tv_num.setText("1".equals(requestState) ? BaseApplication.context().getString(R.string.waiting_race_member)
                : BaseApplication.context().getString(R.string.connecting_fail));
    }

    @Override
    protected void classNoCardBind() {
        tv_num.setText(BaseApplication.context().getString(R.string.no_card_in_class));
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first pointer is tracked, in screen coordinates, since the floating parent
        // follows the finger during a drag.
        final float scaleX = event.getRawX();
        final float scaleY = event.getRawY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = scaleX;
                mLastTouchY = scaleY;
                isMove = false;
                break;
            case MotionEvent.ACTION_UP:
                // For example, a down at (100, 200) that ends at (103, 204) has moved 5 px; if the
                // touch slop is larger than that, the gesture is a tap and onExpand is called.
                if (!isMove && onElementClickListener != null) {
                    onElementClickListener.onExpand(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point and compared with the system touch
                // slop. Once it exceeds the slop, the gesture counts as a drag until the next down.
                final float xMove = scaleX - mLastTouchX;
                final float yMove = scaleY - mLastTouchY;
                //拖动距离
                final double moveDistance = Math.sqrt(xMove * xMove + yMove * yMove);
                if (!isMove && moveDistance > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    isMove = true;
                }
                break;
        }
        // The event is never reported as consumed, whatever the action.
        return false;
    }

    /**
     * Clears the collected ids and shows the waiting message; username keeps its value.
     */
    public void resetAll() {
        if (cardIdList != null) {
            cardIdList.clear();
        }
        tv_num.setText(BaseApplication.context().getString(R.string.waiting_race_member));
    }

    @Override
    protected void updateRaceMember(String cardNo, String avatar, String userName) {
        // Only the first name is shown: once username is set, later arrivals leave the text
        // unchanged.
        if (TextUtils.isEmpty(username)) {
            username = userName;
            tv_num.setText(username);
        }
    }
}
