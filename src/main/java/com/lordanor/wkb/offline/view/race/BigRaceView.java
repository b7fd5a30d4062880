/*
 * Shows one runner's name and avatar with a start/stop text and an evaluate text, driven by a
 * four-state machine in changeState. The container calls checkDevice, updateRaceMember and
 * classNoCardBind, and each ends in changeState. Clicks on the start text flip between prepared
 * and racing and are reported to the listener set through setOnElementClickListener. curState is
 * the only state the class keeps, and the click handler reads it to decide whether the start text
 * means start or stop. Without a listener the clicks reach no one, but the start text still
 * toggles its own state.
 */
package com.lordanor.wkb.offline.view.race;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.CircleImageView;

public class BigRaceView extends BaseRaceView {

    private TextView mStartText;  //如果没连上手环 显示"连接中"
    private TextView mEvaluateText;
    private ImageView iv_collapse, iv_close;
    private TextView name;
    private CircleImageView avatar;

    /**
     * 连接中
     * 准备
     * 赛跑中
     * 出错
     */
    private int curState = STATE_CONNECTING;

    public BigRaceView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.view_big_race_view, this, true);
        name = (TextView) view.findViewById(R.id.race_user_name);
        avatar = (CircleImageView) view.findViewById(R.id.race_user_avatar);
        mStartText = (TextView) view.findViewById(R.id.race_start_text);
        mStartText.setOnClickListener(onClickListener);
        mEvaluateText = (TextView) view.findViewById(R.id.evaluate_text);
        mEvaluateText.setOnClickListener(onClickListener);

        iv_collapse = (ImageView) view.findViewById(R.id.iv_collapse);
        iv_collapse.setOnClickListener(onClickListener);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);

        // Applies the connecting state at once, so both texts start unclickable and the name and
        // avatar show their defaults before any device reply arrives.
        changeState(curState);
    }

    @Override
    public void close() {
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.race_start_text:
                    // Clicks only arrive while the start text is clickable, which changeState
                    // allows in prepared and racing, so this else branch in practice handles
                    // racing.
                    if (curState == STATE_PREPARED) {
                        if (onElementClickListener != null) {
                            onElementClickListener.onRace(v);
                        }
                        // The state changes after the listener call, so a listener that calls
                        // changeState itself is overridden here.
                        changeState(STATE_RACING);
                    } else { //点击"停止"
                        if (onElementClickListener != null) {
                            onElementClickListener.onStop(v);
                        }
                        changeState(STATE_PREPARED);
                    }
                    break;
                case R.id.evaluate_text:
                    if (onElementClickListener != null) {
                        onElementClickListener.onEvaluate(v);
                    }
                    break;
                case R.id.iv_collapse:
                    if (onElementClickListener != null) {
                        onElementClickListener.onCollapse(v);
                    }
                    break;
                case R.id.iv_close:
                    if (onElementClickListener != null) {
                        onElementClickListener.onClose(v);
                    }
                    break;
            }
        }
    };

    @Override
    protected void classNoCardBind() {
        changeState(STATE_ERROR);
    }

    @Override
    protected void checkDevice(String state) {
        //全设备状态 0 未连接 1已连接
        changeState("1".equals(state) ? STATE_PREPARED : STATE_ERROR);
    }

    @Override
    protected void updateRaceMember(String cardId, String avatarUrl, String username) {
        name.setText(username);
        Glide.with(getContext()).load(avatarUrl).into(avatar);

        // Prepared leaves evaluate disabled, so the two lines below must run after changeState to
        // re-enable it; swapping the order would leave evaluate grey and unclickable.
        changeState(STATE_PREPARED);
        mEvaluateText.setTextColor(getContext().getResources().getColor(R.color.theme2_green));
        mEvaluateText.setClickable(true);
    }


    /**
     * Each case sets the text, colour and clickability of both texts, so the result never depends
     * on the previous state. Prepared alone leaves the name and avatar untouched, which lets
     * updateRaceMember set them first. An unknown value is stored in curState but changes nothing
     * on screen.
     */
    public void changeState(int curState) {
        this.curState = curState;
        switch (curState) {
            case STATE_CONNECTING:
                mStartText.setText(getContext().getString(R.string.connecting));
                mStartText.setTextColor(getContext().getResources().getColor(R.color.theme2_grey));

                mEvaluateText.setTextColor(getContext().getResources().getColor(R.color.theme2_grey));
                mEvaluateText.setClickable(false);

                mStartText.setClickable(false);

                name.setText("xxxxxx");
                avatar.setImageResource(R.drawable.who);
                break;
            case STATE_PREPARED:
                mStartText.setText(getContext().getString(R.string.start));
                mStartText.setTextColor(getContext().getResources().getColor(R.color.theme2_green));

                mEvaluateText.setTextColor(getContext().getResources().getColor(R.color.theme2_grey));
                mEvaluateText.setClickable(false);

                mStartText.setClickable(true);

                break;
            case STATE_RACING:
                mStartText.setText(getContext().getString(R.string.stop));
                mStartText.setTextColor(getContext().getResources().getColor(R.color.red));

                mEvaluateText.setTextColor(getContext().getResources().getColor(R.color.theme2_grey));
                mEvaluateText.setClickable(false);

                mStartText.setClickable(true);

                name.setText("xxxxxx");
                avatar.setImageResource(R.drawable.who);
                break;
            case STATE_ERROR:
                mStartText.setText(getContext().getString(R.string.start));
                mStartText.setTextColor(getContext().getResources().getColor(R.color.theme2_grey));
                mEvaluateText.setTextColor(getContext().getResources().getColor(R.color.theme2_grey));
                mEvaluateText.setClickable(false);
                mStartText.setClickable(false);

                name.setText("xxxxxx");
                avatar.setImageResource(R.drawable.who);
                break;
        }
    }

    /**
     * Callbacks for the five clickable parts; each is called only if a listener has been set.
     */
    public interface OnElementClickListener {
        void onCollapse(View v);

        void onRace(View v);

        void onStop(View v);

        void onEvaluate(View v);

        void onClose(View v);
    }

    private OnElementClickListener onElementClickListener;

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }
}
