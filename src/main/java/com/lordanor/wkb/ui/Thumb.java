/*
 * Shows a document's page thumbnails in a vertical list and returns the chosen page to the caller.
 * initView reads left, path, page and udapteTime from the intent, aligns the list and asks
 * ThumbUtils for stored thumbnail URIs. When it gets none, it shows a wait dialog and has
 * ThumbUtils create them, then fills the list through createHandler. A thumbnail click returns
 * that position with result 1018, and a touch on the base view returns -1.
 */
package com.lordanor.wkb.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.HorizontalAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.listener.OnThumbCreatedListener;
import com.lordanor.wkb.utils.ThumbUtils;

import java.util.List;

import wkb.core2.export.Wkb;

public class Thumb extends BaseActivity {
    private final String TAG = Thumb.class.getSimpleName();
    private RecyclerView recyclerView;
    private int mPage;
    private HorizontalAdapter horizontalAdapter;
    private List<String> mURIList;

    @Override
    protected int getLayoutId() {
        return R.layout.act_thumb;
    }

    @Override
    public void initView() {
        hideBottomUIMenu();
        Intent intent = getIntent();
        int left = intent.getIntExtra("left", 0);
        String path = intent.getStringExtra("path");
        mPage = intent.getIntExtra("page", 0);
        // Defaults to -1 when absent and is passed to both get and create.
        long udapteTime = intent.getLongExtra("udapteTime", -1);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayout baseView = (LinearLayout) findViewById(R.id.baseview);
        // Only left == 1 aligns to the left; any other value, including the default 0, aligns
        // right.
        if (left == 1) {
            baseView.setGravity(Gravity.LEFT);
        } else {
            baseView.setGravity(Gravity.RIGHT);
        }

        //点击缩略图空白区域关闭缩略图
        baseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on any touch event that reaches the base view, so the first such event
                // closes the screen.
                close(-1);
                return false;
            }
        });

        final ThumbUtils thumbUtils = new ThumbUtils();
        mURIList = thumbUtils.get(path, udapteTime);
        // A null list sends the code down the create path; any list, even an empty one, is shown
        // directly.
        if (null != mURIList) {
            initThumbView();
        } else {
            showWaitDialog();
            thumbUtils.create(path, new OnThumbCreatedListener() {
                @Override
                public void onCreated(boolean success, String msg) {
                    Thumb.this.hideWaitDialog(null);
                    if (success) {
                        // This get passes no time argument, and its result is stored before the
                        // posted message runs initThumbView.
                        mURIList = thumbUtils.get(path);
                        // createHandler is built with the activity on the main thread's looper, so
                        // initThumbView runs there whichever thread delivered onCreated.
                        createHandler.sendEmptyMessage(0);
                    } else {
                        AppContext.showToast("生成缩略图错误:" + msg);
                    }
                }
            }, udapteTime);
        }
    }

    private Handler createHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            initThumbView();
            return false;
        }
    });

    private void initThumbView() {
        horizontalAdapter = new HorizontalAdapter(this, mURIList, mPage, mOnItemClickListener);

        // The layout manager scrolls vertically, not horizontally.
        final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(Thumb.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setItemViewCacheSize(8);
        recyclerView.setAdapter(horizontalAdapter);
        // Posted so the scroll runs after the adapter is attached and the list has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Example: with a screen height of 1200, offset is (1200 - 200) / 2 = 500, so item
                // mPage is placed 500 pixels below the top.
                int offset = (Wkb.getScreenHeight() - 200) / 2;
                horizontalLayoutManager.scrollToPositionWithOffset(mPage, offset);
                horizontalLayoutManager.setStackFromEnd(true);
            }
        });
    }

    private HorizontalAdapter.OnItemClickListener mOnItemClickListener = new HorizontalAdapter.OnItemClickListener() {
        @Override
        public void onClick(int position) {
            close(position);
        }
    };

    /**
     * position is a thumbnail index or -1; the caller reads it from the result extra under result
     * code 1018.
     */
    private void close(int position) {
        Intent intent = new Intent();
        intent.putExtra("result", position);
        setResult(1018, intent);
        finish();
    }
}
