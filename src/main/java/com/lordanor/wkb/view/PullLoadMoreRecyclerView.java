/*
 * Hosts its own RecyclerView as the only child of a SwipeRefreshLayout and starts it with a
 * vertical LinearLayoutManager. The swipe gesture drives refreshes, and a scroll listener starts a
 * load of more items when the list is scrolled down to its end. loadingMore blocks repeat loads
 * until setPullLoadMoreCompleted, and no load starts while a refresh is showing. The adapter,
 * decorations and layout managers are passed straight to the inner list.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A RecyclerView under a pull-to-refresh layout. Pulling down at the top calls onRefresh, and
 * scrolling to the end of the list calls onLoadMore while more items are announced. Both stay
 * busy until setPullLoadMoreCompleted().
 */
public class PullLoadMoreRecyclerView extends SwipeRefreshLayout {

    private final RecyclerView recyclerView;
    private PullLoadMoreListener pullLoadMoreListener;
    /**
     * hasMore starts true so a first load can run before the caller reports whether more items
     * exist.
     */
    private boolean hasMore = true;
    private boolean pushRefreshEnable = true;
    private boolean loadingMore;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // As the only child, the list is the view SwipeRefreshLayout checks before it starts a
        // pull.
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pullLoadMoreListener != null) {
                    pullLoadMoreListener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // A positive dy with no room left below means the user scrolled down to the
                // bottom. A list too short to scroll never reaches this.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // A load is refused with no listener, while load-more is turned off, when no more items
        // are announced, while a load is running or while a refresh shows.
        if (pullLoadMoreListener == null || !pushRefreshEnable || !hasMore || loadingMore || isRefreshing()) {
            return;
        }
        loadingMore = true;
        pullLoadMoreListener.onLoadMore();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setPullRefreshEnable(boolean enable) {
        // Disabling the SwipeRefreshLayout turns off only the pull gesture. The load-more path
        // checks pushRefreshEnable instead.
        setEnabled(enable);
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Ends a refresh or a load of more items.
     */
    public void setPullLoadMoreCompleted() {
        loadingMore = false;
        // Clears both busy states. Until this is called after a load, every later load is refused.
        setRefreshing(false);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        pullLoadMoreListener = listener;
    }

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
