/*
 * Shows header views above the rows of a user adapter. The user adapter is wrapped in
 * WrapperAdapter, and the wrapper is what the RecyclerView displays. Header types count up from
 * Integer.MIN_VALUE, so onCreateViewHolder can turn a type back into a header index, and every
 * other type goes to the inner adapter. innerObserver passes each change of the inner adapter on
 * to the wrapper, with positions shifted down by the header count.
 */
package com.lordanor.wkb.view.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views above the rows of its adapter. Header i has view type
 * Integer.MIN_VALUE + i.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * The order of this list sets both the display order and the view type of each header.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final WrapperAdapter wrapperAdapter = new WrapperAdapter();
    private Adapter innerAdapter;

    private final AdapterDataObserver innerObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // For example, with 2 headers, a change to inner item 3 is reported as wrapper
            // position 5.
            wrapperAdapter.notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Both ends of the move are shifted by the header count, and one row is moved.
            wrapperAdapter.notifyItemMoved(fromPosition + headerViews.size(), toPosition + headerViews.size());
        }
    };

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the adapter's rows below the header views.
     */
    public void setIAdapter(Adapter adapter) {
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(innerObserver);
        }
        innerAdapter = adapter;
        // The adapter must not be null. It is observed before the wrapper is installed, so every
        // later change reaches the wrapper.
        adapter.registerAdapterDataObserver(innerObserver);
        // The RecyclerView always holds the wrapper and never the inner adapter itself.
        setAdapter(wrapperAdapter);
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                // Header 0 gets Integer.MIN_VALUE, header 1 gets MIN_VALUE + 1, and so on. The
                // inner adapter must not use these values.
                return Integer.MIN_VALUE + position;
            }
            return innerAdapter.getItemViewType(position - headerViews.size());
        }

        @Override
        @SuppressWarnings("unchecked")
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Subtracting MIN_VALUE undoes the header encoding. An inner type such as 0 overflows
            // back to Integer.MIN_VALUE, which is negative, so it falls through to the inner
            // adapter.
            int header = viewType - Integer.MIN_VALUE;
            if (header >= 0 && header < headerViews.size()) {
                // Each header view goes into an anonymous ViewHolder that has nothing to bind.
                return new ViewHolder(headerViews.get(header)) {
                };
            }
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header rows are not bound. Inner rows are bound at their position minus the header
            // count.
            if (position >= headerViews.size()) {
                innerAdapter.onBindViewHolder(holder, position - headerViews.size());
            }
        }

        @Override
        public int getItemCount() {
            // Until an inner adapter is set, only the headers are counted.
            return headerViews.size() + (innerAdapter == null ? 0 : innerAdapter.getItemCount());
        }
    }
}
