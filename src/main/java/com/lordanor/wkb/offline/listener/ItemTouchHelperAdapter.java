package com.lordanor.wkb.offline.listener;

/**
 * 定义监听事件
 * 该接口主要用于Item移动、数据交换和删除改变时，Adapter的数据的交换
 */
public interface ItemTouchHelperAdapter {
    /**
     * 当某个item被移动时调用
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * 当某个item被删除时调用
     */
    void onItemDissmiss(int position);
}
