/*
 * Handles a tap on a class row in the interactive list: once a classroom is chosen, it starts a
 * class sync through SyncUtils and lets ClazzSyncCallback finish the selection.
 */
package com.lordanor.wkb.ui6.view;

import android.view.View;

import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.ui6.bean.ClassRoom;
import com.lordanor.wkb.ui6.bean.Clazz;

class ClazzClickListener implements View.OnClickListener {
    final ToolbarAdapter adapter;
    final Clazz clazz;

    ClazzClickListener(ToolbarAdapter adapter, Clazz clazz) {
        this.adapter = adapter;
        this.clazz = clazz;
    }

    @Override
    public void onClick(View view) {
        // selectedPosition stays -1 until a classroom row is tapped, and the room lookup below has
        // no index without one, so such taps are ignored.
        if (adapter.toolbar.hasSelection()) {
            adapter.toolbar.showLoading();
            ClassRoom room = adapter.toolbar.dataBean.getClassroom().get(adapter.toolbar.selectedPosition);
            SyncUtils.getInstance().syncClazzInfo(new ClazzSyncCallback(this, room), Integer.valueOf(clazz.getClsid()), Integer.valueOf(room.getCrid()));
        }
    }
}
