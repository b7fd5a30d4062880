/*
 * Shows the locally stored weike items in a pull-to-refresh grid built on PullLoadMoreRecyclerView
 * and WeikeAdapter2. onStart computes a column count, fixed cell size and side margin from the
 * screen width and stores them in AppContext, then sets up the list with that column count, shows
 * free SD card space and registers the notice bar for upload messages. Both pull-to-refresh and
 * load-more call refresh, which reloads the adapter and ends the loading state that onStart
 * switched on. Everything is rebuilt in onStart, so it runs again whenever the fragment comes back
 * into view.
 */
package com.lordanor.wkb.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.WeikeAdapter2;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.utils.FileSystemUtils;
import com.lordanor.wkb.utils.MenuUtils;
import com.lordanor.wkb.view.NoticeView;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

public class LibraryLocalFragment2 extends Fragment {

    public static final String TAG = "LibraryLocalFragment2";

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private NoticeView mNoticeView;
    private TextView mStoreInfoView;
    private WeikeAdapter2 mWeikeAdapter;
    private View mBaseView;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_liberary_local2, container, false);

        return mBaseView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // calculate the size
        calcuWeikeSize2();

        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView)mBaseView.findViewById(R.id.weike_list);
        // Loading state is turned on here and turned off again by setPullLoadMoreCompleted inside
        // refresh at the end of onStart.
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mPullLoadMoreRecyclerView.setGridLayout(AppContext.getWeikeColumn());
        mWeikeAdapter = new WeikeAdapter2(this.getActivity());
        mPullLoadMoreRecyclerView.setAdapter(mWeikeAdapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreListener());

        // There is no paging, so a load-more gesture just reloads the full list through refresh.
        mPullLoadMoreRecyclerView.setHasMore(false);

        mStoreInfoView = (TextView)mBaseView.findViewById(R.id.weike_storeinfo);
        float avail = FileSystemUtils.getSDCardAvailableSize();
        // Same conversion as the other library screen: the value is divided by 1024 three times,
        // so 5368709120 prints as 5.00GB.
        mStoreInfoView.setText("剩余容量: " + String.format("%.2f", avail / 1024 / 1024 / 1024) + "GB");

        // add upload msg to bottom notice bar
        mNoticeView = (NoticeView)mBaseView.findViewById(R.id.weike_storenotice_bar);
        MenuUtils.addUploadNoticeView(mNoticeView);

        refresh();
    }

    public void refresh() {
        mWeikeAdapter.refresh();
        // disable loading more icon
        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
    }

    // set size of weike
    private void calcuWeikeSize2() {

        // Cells keep a fixed 180dp by 150dp size; only the column count and the side margin depend
        // on the screen.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int baseWidth = wm.getDefaultDisplay().getWidth();
        float baseDpWidth = ScreenUtils2.pxToDp(baseWidth);
        baseDpWidth -= 24;

        float weikeMinWidth = 180;
        float weikeWidth = 180;
        float weikeMinPadding = 4;

        // adjust by column count
        int weikeColumn = 7;
        // Counts down from 7 and stops at the first count whose cells plus 4dp padding on each
        // side fit. Example: 1024dp minus 24 gives 1000dp; 7 columns need 1316, 6 need 1128, 5
        // need 900+40 = 940, so 5 columns are used.
        for (; weikeColumn > 0; --weikeColumn) {
            float totalWidth = weikeMinWidth * weikeColumn + (2 * weikeMinPadding) * weikeColumn;
            if (totalWidth <= baseDpWidth) {
                break;
            }
        }

        // spread the remaining width as margin on both sides of each column
        float weikeHeight = 150;
        // Leftover width split into two margins per column: with 1000dp and 5 columns,
        // (1000-900)/10 = 10dp on each side; the int cast drops any fraction.
        int newWeikePadding = (int)((baseDpWidth - weikeColumn*weikeWidth) / (weikeColumn * 2));

        // set as global variable
        AppContext.setWeikeWidth(ScreenUtils2.dpToPx(weikeWidth));
        AppContext.setWeikeHeight(ScreenUtils2.dpToPx(weikeHeight));
        AppContext.setWeikeMargin(newWeikePadding);
        AppContext.setWeikeColumn(weikeColumn);
    }

    // set size of weike
    private void calcuWeikeSize() {
        WindowManager wm = (WindowManager) getContext() .getSystemService(Context.WINDOW_SERVICE);
        int baseWidth = wm.getDefaultDisplay().getWidth();
        int barHeight = this.getNavigationBarHeight();

        int baseDpWidth = ScreenUtils2.pxToDp(baseWidth - barHeight);
        baseDpWidth -= 24;

        // by column count
        int weikeColumn = 5;
        int weikeDpWidth = baseDpWidth / weikeColumn;
        // The subtracted amount shrinks with the column count (48, 36, 24, 12, 0). Example: 1000dp
        // gives 200-48 = 152 for 5 columns, too small, then 250-36 = 214 for 4 columns, which is
        // kept.
        weikeDpWidth -= 48;
        int weikeDpHeight;

        int weikeMinWidth = 200;
        if (weikeDpWidth < weikeMinWidth) {
            weikeColumn = 4;
            weikeDpWidth = baseDpWidth / weikeColumn;
            weikeDpWidth -= 36;
        }
        if (weikeDpWidth < weikeMinWidth) {
            weikeColumn = 3;
            weikeDpWidth = baseDpWidth / weikeColumn;
            weikeDpWidth -= 24;
        }
        if (weikeDpWidth < weikeMinWidth) {
            weikeColumn = 2;
            weikeDpWidth = baseDpWidth / weikeColumn;
            weikeDpWidth -= 12;
        }
        if (weikeDpWidth < weikeMinWidth) {
            weikeColumn = 1;
            weikeDpWidth = baseDpWidth;
        }

        // Height is 5/7 of the width, truncated: 214dp wide gives 152dp high.
        weikeDpHeight = (int) (weikeDpWidth * 5.0 / 7.0);
        AppContext.setWeikeWidth(ScreenUtils2.dpToPx(weikeDpWidth));
        AppContext.setWeikeHeight(ScreenUtils2.dpToPx(weikeDpHeight));
        AppContext.setWeikeColumn(weikeColumn);
    }

    /**
     * Looks up the system navigation_bar_height dimension by name and returns it in pixels.
     */
    private int getNavigationBarHeight() {
        Resources resources = this.getActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Both gestures run the same full reload, so pulling down and scrolling to the end act the
     * same.
     */
    private class PullLoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            refresh();
        }

        @Override
        public void onLoadMore() {
            refresh();
        }
    }
}
