/*
 * Lets the user reorder RecyclerView rows by long-press drag up or down, passing each step of the
 * drag to the ItemTouchHelperAdapter given at construction. Once a row is dropped, the whole list
 * is refreshed. Swipes are wired to the adapter's dismiss callback, but touch swipes are switched
 * off.
 */
package com.lordanor.wkb.offline.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lordanor.wkb.offline.listener.ItemTouchHelperAdapter;

/**
 * 扩展RecyclerView增加,item拖拽以及侧滑
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperAdapter mAdapter;// 该适配器用于在交换位置或者侧滑删除之后的操作

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 相当是拖拽放下
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // notifyDataSetChanged throws while a layout pass is running. The whole list is refreshed
        // after a drop unless the view is computing layout.
        if (!recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 这里设置item可以响应拖拽和侧滑事件的滑动方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed vertically only; right is declared as the swipe direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // With this false, touch input never starts a swipe, so onSwiped runs only if a swipe is
        // started some other way.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 拖拽
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the row
        // at its new position.
        return true;
    }

    /**
     * 如果想实现侧滑删除什么的，这里可以得到所在条目，进行一系列操作
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 侧滑删除
        mAdapter.onItemDissmiss(viewHolder.getAdapterPosition());
    }
}
