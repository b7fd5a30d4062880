/*
 * Shows the locally stored weike items in a grid. onStart first sizes the cells from the screen
 * width and stores width, height and column count in AppContext, then builds a swipe-capable
 * WeikeGridViewAdapter, applies that column count and sends item clicks to LocalVideoPlay. It also
 * shows free SD card space in a label and registers the bottom NoticeView with MenuUtils for
 * upload notices, then calls refresh. All setup runs in onStart, so the adapter and listeners are
 * rebuilt each time the fragment becomes visible again; onCreateView only inflates and keeps the
 * root view.
 */
package com.lordanor.wkb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.WeikeGridViewAdapter;
import com.lordanor.wkb.ui.LocalVideoPlay;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.utils.FileSystemUtils;
import com.lordanor.wkb.utils.MenuUtils;
import com.lordanor.wkb.view.NoticeView;

public class LibraryLocalFragment extends Fragment {

    public static final String TAG = "Library";

    private NoticeView mNoticeView;
    private TextView mStoreInfoView;
    private WeikeGridViewAdapter adapter;
    private GridView mWeikeGrid;
    /**
     * Root view kept from onCreateView so onStart can find the grid, label and notice bar inside
     * it.
     */
    private View mBaseView;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_liberary_local, container, false);
        return mBaseView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs before the grid is set up so that the column count read from AppContext a few lines
        // below matches the current screen width.
        calcuWeikeSize();

        adapter = new WeikeGridViewAdapter(getActivity());
        // Multiple mode of the swipe library lets several items stay swiped open at the same time.
        adapter.setMode(Attributes.Mode.Multiple);
        mWeikeGrid = (GridView) mBaseView.findViewById(R.id.weike_list);
        // set column
        int col = AppContext.getWeikeColumn();
        mWeikeGrid.setNumColumns(col);
        mWeikeGrid.setAdapter(adapter);

        mWeikeGrid.setSelected(false);
        mWeikeGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("onItemLongClick", "onItemLongClick:" + position);

                // Returning false leaves the long press unconsumed, so the grid handles it as if
                // no listener had acted.
                return false;
            }
        });

        mWeikeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("onItemClick", "onItemClick:" + position);

                // The item id is read from a view tag stored under this key, not from the
                // position; the cast unboxes it, so the tag must hold a Long.
                long weikeId = (long)view.getTag(R.id.tag_library_filename);

                Intent intent = new Intent(AppContext.context(), LocalVideoPlay.class);
                intent.putExtra("weikeId", weikeId);
                startActivity(intent);
            }
        });

        mWeikeGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("onItemSelected", "onItemSelected:" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mStoreInfoView = (TextView)mBaseView.findViewById(R.id.weike_storeinfo);
        float f = FileSystemUtils.getSDCardSize();
        float avail = FileSystemUtils.getSDCardAvailableSize();
        // The available size is divided by 1024 three times and printed with two decimals, so
        // 5368709120 shows as 5.00GB.
        mStoreInfoView.setText("剩余可用空间: " + String.format("%.2f", avail / 1024 / 1024 / 1024) + "GB");

        mNoticeView = (NoticeView)mBaseView.findViewById(R.id.weike_storenotice_bar);
        MenuUtils.addUploadNoticeView(mNoticeView);

        // Called last because refresh uses both mWeikeGrid and adapter, which are only assigned
        // above.
        refresh();
    }

    /**
     * Picks the largest column count from 5 down to 1 whose cell stays at least 260dp wide, then
     * derives a 4:3 height. Example: a 1280dp wide screen gives 1240dp after the 40dp margin; 5
     * columns give 1240/5-8 = 240, too narrow, while 4 columns give 310-6 = 304, so the cell is
     * 304dp by 228dp in 4 columns.
     */
    private void calcuWeikeSize() {
        WindowManager wm = (WindowManager) getContext() .getSystemService(Context.WINDOW_SERVICE);
        int baseWidth = wm.getDefaultDisplay().getWidth();
        int baseDpWidth = ScreenUtils2.pxToDp(baseWidth);
        // 40dp of the width is reserved for outer space around the grid before dividing it among
        // columns.
        baseDpWidth -= 40;

        // by column count
        int weikeColumn = 5;
        int weikeDpWidth = baseDpWidth / weikeColumn;
        weikeDpWidth -= 8;
        int weikeDpHeight;
        // Each check only runs its step while the previous choice is still under 260dp, so the
        // counts are tried in order 5, 4, 3, 2, 1.
        if (weikeDpWidth < 260) {
            weikeColumn = 4;
            weikeDpWidth = baseDpWidth / weikeColumn;
            weikeDpWidth -= 6;
        }
        if (weikeDpWidth < 260) {
            weikeColumn = 3;
            weikeDpWidth = baseDpWidth / weikeColumn;
            weikeDpWidth -= 4;
        }
        if (weikeDpWidth < 260) {
            weikeColumn = 2;
            weikeDpWidth = baseDpWidth / weikeColumn;
            weikeDpWidth -= 2;
        }
        if (weikeDpWidth < 260) {
            weikeColumn = 1;
            // With one column the whole remaining width is used, even if it is under 260dp.
            weikeDpWidth = baseDpWidth;
        }

        // Integer math truncates: a 305dp width gives 915/4 = 228dp.
        weikeDpHeight = weikeDpWidth * 3 / 4;
        AppContext.setWeikeWidth(ScreenUtils2.dpToPx(weikeDpWidth));
        AppContext.setWeikeHeight(ScreenUtils2.dpToPx(weikeDpHeight));
        AppContext.setWeikeColumn(weikeColumn);
    }

    /**
     * Needs onStart to have run first, since both mWeikeGrid and adapter are assigned there;
     * setting the adapter again makes the grid rebind its items before the adapter reloads.
     */
    public void refresh() {
        // refresh ui
        mWeikeGrid.setAdapter(adapter);
        // refresh data
        adapter.refresh();
    }
}
