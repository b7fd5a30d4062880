/*
 * A button whose look follows one of four states set by switchState: loading shows a progress bar,
 * default offers to start, testing offers to end, and over offers answer details. It starts in
 * loading. Each click first reports the current state to the listener. After that, the button
 * itself moves only from testing to over; callers make every other change through switchState.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordanor.wkb.R;

public class TestSwitchButton extends FrameLayout {

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_TESTING = 1;
    public static final int STATE_OVER = 2;
    public static final int STATE_LOADING = 3;

    /**
     * Starts as loading; init applies it so the first frame already matches.
     */
    private int curState = STATE_LOADING;
    private OnStateClickListener onStateClickListener;
    private TextView tv_start;
    private ProgressBar pb;

    public TestSwitchButton(@NonNull Context context) {
        this(context, null);
    }

    public TestSwitchButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestSwitchButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_test_switch, this);
        tv_start = (TextView) root.findViewById(R.id.tv_start);
        pb = (ProgressBar) root.findViewById(R.id.pb);
        // Applies the initial state before the click listener is attached.
        switchState(curState);

        tv_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sees the state from before this click changes it, e.g. a tap while
                // testing reports STATE_TESTING and then the button switches to over.
                if (onStateClickListener != null) {
                    onStateClickListener.onClick(tv_start, curState);
                }

                switch (curState) {
                    case STATE_DEFAULT:
                        break;
                    case STATE_TESTING:
                        switchState(STATE_OVER);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public int getCurState() {
        return curState;
    }

    public void setOnStateClickListener(OnStateClickListener onStateClickListener) {
        this.onStateClickListener = onStateClickListener;
    }

    /**
     * Any int is stored, but only the four constants change the look; another value keeps the
     * previous visuals while curState holds the new value.
     */
    public void switchState(int state) {
        this.curState = state;
        switch (state) {
            case STATE_DEFAULT:
                pb.setVisibility(GONE);
                setBackgroundResource(R.drawable.shape_testing_switch_button_default);
                tv_start.setText(getContext().getString(R.string.test_start));
                break;
            case STATE_OVER:
                pb.setVisibility(GONE);
                setBackgroundResource(R.drawable.login_button_background);
                tv_start.setText(getContext().getString(R.string.test_answer_detail));
                break;
            case STATE_TESTING:
                pb.setVisibility(GONE);
                setBackgroundResource(R.drawable.login_button_background);
                tv_start.setText(getContext().getString(R.string.test_end_testing));
                break;
            case STATE_LOADING:
                // Loading is the only state that shows the progress bar.
                pb.setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.shape_testing_switch_button_default);
                tv_start.setText(getContext().getString(R.string.test_loading));
                break;
            default:
                break;
        }
    }

    public interface OnStateClickListener {
        void onClick(View v, int state);
    }
}
