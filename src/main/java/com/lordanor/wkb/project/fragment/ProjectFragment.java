/*
 * Base fragment for the project lists: it inflates the shared layout holding a
 * PullLoadMoreRecyclerView, and keeps onstop true between onStop and onResume so subclasses can
 * ignore asynchronous results that arrive while stopped.
 */
package com.lordanor.wkb.project.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import wkb.core2.export.Wkb;

public class ProjectFragment extends Fragment {
    protected View mBaseView;
    protected PullLoadMoreRecyclerView recyclerView;
    protected boolean onstop;

    protected int getGridLayout() {
        // Column count is how many cells fit across the screen: 180dp wide, or 160dp on screens of
        // 7 inches or less. For example, a 1080px width with 540px cells gives 2.
        int width = Wkb.getScreenWidth();
        float defaultW = ScreenUtils2.dipToPx(180);
        if (ScreenUtils2.getScreenInches(getActivity()) <= 7) {
            defaultW = ScreenUtils2.dipToPx(160);
        }

        return (int) (width / defaultW);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frg_project2, container, false);
        recyclerView = (PullLoadMoreRecyclerView) mBaseView.findViewById(R.id.pullLoadMoreRecyclerView);
        return mBaseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onstop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        onstop = true;
    }
}
