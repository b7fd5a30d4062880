/*
 * Shows page thumbnails in a vertical list and ends the activity with a chosen page index, or -1
 * when the background is touched, in the "result" extra. initView reads placement and source from
 * the launching intent. With no "path" extra it shows bitmaps from the WThumbUtils singleton
 * through WThumbAdapter and attaches an ItemTouchHelper for dragging. With a path it shows image
 * files listed by ThumbUtils through HorizontalAdapter, first creating them behind a wait dialog
 * when no list is available for that path and update time. Both adapters report clicks back here,
 * and close ends the activity.
 */
package com.lordanor.wkb.thumbnail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.thumbnail.adapter.HorizontalAdapter;
import com.lordanor.wkb.thumbnail.adapter.WThumbAdapter;
import com.lordanor.wkb.thumbnail.listener.OnThumbCreatedListener;
import com.lordanor.wkb.thumbnail.utils.ItemDragCallback;
import com.lordanor.wkb.thumbnail.utils.ThumbUtils;
import com.lordanor.wkb.thumbnail.utils.WThumbUtils;

import java.util.List;

import wkb.core2.export.Wkb;

/**
 * 缩略图实现
 */
public class Thumb extends BaseActivity {
    private final String TAG = Thumb.class.getSimpleName();
    private HorizontalAdapter horizontalAdapter;
    private WThumbAdapter wThumbAdapter;
    private RecyclerView recyclerView;
    private int mPage;
    private boolean pdfMode = false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_thumb;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // "left" equal to 1 aligns the list to the left and any other value, including the default
        // 0, to the right; "top" is a top padding in pixels used only when positive.
        final int left = intent.getIntExtra("left", 0);
        final int top = intent.getIntExtra("top", 0);
        String projectFolder = intent.getStringExtra("path");
        mPage = intent.getIntExtra("page", 0);
        // The update time defaults to -1 when the extra is absent and is passed to ThumbUtils both
        // when reading and when creating thumbnails.
        long updateTime = intent.getLongExtra("udapteTime", -1);
        pdfMode = Wkb.isPdfModel();
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        final LinearLayout baseView = (LinearLayout) findViewById(R.id.baseview);
        baseView.setGravity(left == 1 ? Gravity.LEFT : Gravity.RIGHT);
        if (top > 0)
            baseView.post(new Runnable() {
                @Override
                public void run() {
                    baseView.setPadding(0, top, 0, 0);
                }
            });

        baseView.setOnTouchListener(new View.OnTouchListener() {
            // Any touch that reaches the base view closes with result -1; returning false leaves
            // the event unconsumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                close(-1);
                return false;
            }
        });
        // A null path selects the in-memory bitmap thumbnails; otherwise the thumbnails are image
        // files for that project folder.
        if (projectFolder == null)
            prepareWThumbs();
        else
            prepareThumbs(projectFolder, updateTime);
    }

    /**
     * The Handler is bound to the looper of the thread that constructs this activity, so a message
     * makes initThumbView run there, not on whatever thread calls onCreated; the message content
     * is ignored and mUriList is read instead.
     */
    private final Handler createHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            initThumbView(mUriList);
            return false;
        }
    });
    private List<String> mUriList;

    /**
     * Puts the result in the "result" extra, sets result code 1018 and finishes, so every exit
     * path returns through here.
     */
    private void close(int result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(1018, intent);
        finish();
    }

    private void initThumbView(List<String> thumbs) {
        horizontalAdapter = new HorizontalAdapter(this, thumbs, mPage, pdfMode, mOnItemClickListener);
        // Despite the variable name, the layout manager is vertical; eight offscreen rows are kept
        // cached.
        final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(Thumb.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setItemViewCacheSize(8);
        recyclerView.setAdapter(horizontalAdapter);
        // Scrolling is posted so it runs after the adapter and layout manager are set; the offset
        // puts the page row partway down, e.g. screen height 1280 gives (1280 - 200) / 2 = 540 px
        // from the top.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                horizontalLayoutManager.scrollToPositionWithOffset(mPage, (Wkb.getScreenHeight() - 200) / 2);
                horizontalLayoutManager.setStackFromEnd(true);
            }
        });
    }

    /**
     * A non-null list from get(path, updateTime) is shown at once; null starts creation, and on
     * success the list is re-read with get(path).
     */
    private void prepareThumbs(final String path, long updateTime) {
        final ThumbUtils thumbUtils = new ThumbUtils();
        mUriList = thumbUtils.get(path, updateTime);
        if (mUriList != null) {
            initThumbView(mUriList);
        } else {
            showWaitDialog();
            thumbUtils.create(path, new OnThumbCreatedListener() {
                @Override
                public void onCreated(boolean success, String uri) {
                    // The dialog is hidden before checking the outcome, so it closes on success
                    // and failure alike; toast "1" means creation succeeded but no list came back,
                    // "2" means creation failed, each followed by the uri.
                    hideWaitDialog(null);
                    if (success) {
                        mUriList = thumbUtils.get(path);
                        if (mUriList != null) {
                            createHandler.sendEmptyMessage(0);
                        } else {
                            BaseApplication.showToast("生成缩略图错误: 1 " + uri);
                        }
                    } else
                        BaseApplication.showToast("生成缩略图错误: 2 " + uri);
                }
            }, updateTime);
        }
    }

    private void prepareWThumbs() {
        initWThumbView(WThumbUtils.getInstance().getThumbs());
    }

    /**
     * Clicking a file thumbnail closes with that row's position as the result.
     */
    private HorizontalAdapter.OnItemClickListener mOnItemClickListener = new HorizontalAdapter.OnItemClickListener() {
        @Override
        public void onClick(int position) {
            close(position);
        }
    };

    /**
     * Deletes and swaps are forwarded to the WThumbUtils singleton; a click closes with the row's
     * position.
     */
    private WThumbAdapter.OnItemOperatedListener onItemOperatedListener = new WThumbAdapter.OnItemOperatedListener() {
        @Override
        public void delete(int position) {
            WThumbUtils.getInstance().delete(position);
        }

        @Override
        public void onClick(int position) {
            close(position);
        }

        @Override
        public void swap(int position1, int position2) {
            WThumbUtils.getInstance().swap(position1, position2);
        }
    };

    /**
     * Sets up the list as initThumbView does, then attaches an ItemTouchHelper driven by
     * ItemDragCallback over the same adapter.
     */
    private void initWThumbView(List<Bitmap> thumbs) {
        wThumbAdapter = new WThumbAdapter(this, thumbs, mPage, pdfMode, onItemOperatedListener);
        final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(Thumb.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setItemViewCacheSize(8);
        recyclerView.setAdapter(wThumbAdapter);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                horizontalLayoutManager.scrollToPositionWithOffset(mPage, (Wkb.getScreenHeight() - 200) / 2);
                horizontalLayoutManager.setStackFromEnd(true);
            }
        });

        ItemDragCallback itemDragCallback = new ItemDragCallback(wThumbAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
}
