/*
 * Declares one callback, onStartDrags, receiving the ViewHolder whose drag should begin.
 */
package com.lordanor.wkb.offline.listener;

import android.support.v7.widget.RecyclerView;

public interface ItemDragListener {
    /**
     * 当一个Item被Drag时调用的函数
     */
    void onStartDrags(RecyclerView.ViewHolder viewHolder);
}
