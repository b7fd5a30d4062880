/*
 * Shows a pop-up grid of rule logo paths and reports the choice to an OnCloseListener. Callers set
 * the start point, the listener and the path list before the view is built. The view then grows
 * from zero to 95% scale around that point. Picking a logo passes its path to onClose, while the
 * close button passes null.
 */
package com.lordanor.wkb.offline.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.adapter.RuleLogoItemAdapter;
import com.lordanor.wkb.offline.listener.OnCloseListener;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.util.List;

import wkb.core2.export.Wkb;

public class RuleLogoFragment extends Fragment {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private List<String> ruleLogos;
    private RuleLogoItemAdapter mAdapter;
    /**
     * Pivot for the opening animation. It is read in onCreateView, so setStartPosition must come
     * before that; otherwise it stays 0,0, the top-left corner.
     */
    private float startX;
    private float startY;
    private View mBaseView;
    private OnCloseListener onCloseListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frg_rulelogo, container, false);
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes scale together over 100 ms and stop at 0.95 rather than full size.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mBaseView, "scaleX", 0f, 0.95f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mBaseView, "scaleY", 0f, 0.95f);
        mBaseView.setPivotX(startX);
        mBaseView.setPivotY(startY);
        animatorSet.setDuration(100);
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.start();

        return mBaseView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning true consumes every touch on the background, so taps don't pass through to
        // views under the pop-up.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView);

        mPullLoadMoreRecyclerView.setRefreshing(true);
        mPullLoadMoreRecyclerView.setPullRefreshEnable(false);
        mPullLoadMoreRecyclerView.setPushRefreshEnable(false);
        mPullLoadMoreRecyclerView.setHasMore(false);
        mPullLoadMoreRecyclerView.setGridLayout(getGridLayout());
        mAdapter = new RuleLogoItemAdapter();
        mAdapter.setOnClickListener(new RuleLogoItemAdapter.OnClickListener() {
            @Override
            public void onClick(String path) {
                if (onCloseListener != null) {
                    onCloseListener.onClose(path);
                }
            }
        });
        mPullLoadMoreRecyclerView.setAdapter(mAdapter);
        TextView close = (TextView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseListener != null) {
                    onCloseListener.onClose(null);
                }
            }
        });
        // ruleLogos must already be set through setRuleLogs before this first load.
        refresh();
    }

    public void refresh() {
        // Clearing before adding means repeated calls don't duplicate items.
        mAdapter.clearData();
        mAdapter.refresh();
        mAdapter.addAllData(ruleLogos);
    }

    protected int getGridLayout() {
        // Column count is screen width divided by item width, truncated. At density 2 on a 1920 px
        // screen, 160 dp is 320 px, which gives 6 columns. On a screen of 7 inches or less, 120 dp
        // is 240 px, which gives 8.
        int width = Wkb.getScreenWidth();
        float itemWidth = ScreenUtils2.dpToPx(160f);
        if (ScreenUtils2.getScreenInches(getActivity()) <= 7.0) {
            itemWidth = ScreenUtils2.dpToPx(120f);
        }
        return (int) (width / itemWidth);
    }

    public void setStartPosition(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setRuleLogs(List<String> ruleLogos) {
        // Only the reference is stored; it takes effect at the next refresh().
        this.ruleLogos = ruleLogos;
    }
}
