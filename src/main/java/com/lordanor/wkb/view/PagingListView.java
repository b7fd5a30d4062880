package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordanor.wkb.adapter.ListDataAdapter;
import com.lordanor.wkb.adapter.PagingBaseAdapter;

import java.util.List;

/**
 * A ListView that asks its Pagingable for the next page when its end comes into view, as long
 * as more items are announced and no page is loading. onFinishLoading ends a page load and adds
 * the page's items to the list's adapter (a ListDataAdapter or PagingBaseAdapter).
 */
public class PagingListView extends ListView {

    private Pagingable pagingableListener;
    private boolean loading;
    private boolean hasMoreItems;

    public PagingListView(Context context) {
        this(context, null);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                loadMoreIfAtEnd(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    private void loadMoreIfAtEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (pagingableListener != null && !loading && hasMoreItems
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            pagingableListener.onLoadMoreItems();
        }
    }

    /**
     * The new listener is asked for a page at once if the end of the list is in view.
     */
    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
        post(new Runnable() {
            @Override
            public void run() {
                loadMoreIfAtEnd(getFirstVisiblePosition(), getChildCount(), getCount());
            }
        });
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    @SuppressWarnings("unchecked")
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        setHasMoreItems(hasMoreItems);
        loading = false;
        ListAdapter adapter = getAdapter();
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        if (adapter instanceof ListDataAdapter) {
            ((ListDataAdapter<Object>) adapter).addAll((List<Object>) newItems);
        } else if (adapter instanceof PagingBaseAdapter) {
            ((PagingBaseAdapter<Object>) adapter).addMoreItems((List<Object>) newItems);
        }
    }

    public interface Pagingable {
        void onLoadMoreItems();
    }
}
