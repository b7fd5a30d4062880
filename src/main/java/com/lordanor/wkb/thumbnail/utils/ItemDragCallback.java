/*
 * Connects ItemTouchHelper gestures on the thumbnail list to the adapter. A drag calls itemMove
 * with the source and target adapter positions. A swipe calls delete. While a swipe is in
 * progress, its distance drives a per-item alpha through setAlpha, and that alpha is reset to 0
 * when the gesture ends. A list with at most one item allows no movement, and swiping never
 * deletes the last item.
 */
package com.lordanor.wkb.thumbnail.utils;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lordanor.wkb.thumbnail.adapter.WThumbAdapter;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    private WThumbAdapter mAdapter;

    public ItemDragCallback(WThumbAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * The adapter's clearView is postponed while the RecyclerView is computing layout and retried
     * every 200 ms. The adapter is touched only outside a layout pass.
     */
    private void clearView(final RecyclerView recyclerView) {
        if (recyclerView.isComputingLayout()) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearView(recyclerView);
                }
            }, 200);
        } else mAdapter.clearView();
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        mAdapter.setAlpha(0F, (WThumbAdapter.AdapterViewHolder) viewHolder);
        clearView(recyclerView);
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (mAdapter.getItemCount() <= 1)
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Alpha grows with horizontal distance. On a 200 px item, dX = -100 gives 100 * 1.5 / 200
        // = 0.75. It reaches 1.0 at two thirds of the width and is not clamped here.
        float alpha = Math.abs(dX) * 1.5f / viewHolder.itemView.getWidth();
        mAdapter.setAlpha(alpha, (WThumbAdapter.AdapterViewHolder) viewHolder);
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        mAdapter.itemMove(fromPosition, toPosition);
        // Returning true tells ItemTouchHelper the move was applied, so dragging continues from
        // the new position.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swipes are always enabled, but they only delete while more than one item remains.
        if (mAdapter.getItemCount() > 1) mAdapter.delete(viewHolder.getAdapterPosition());
    }
}
