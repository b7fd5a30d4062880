/*
 * Handles a tap on a class row's detail view by reading the classroom at the toolbar's
 * selectedPosition and sending that class id and room id to every ToolbarListener.
 */
package com.lordanor.wkb.ui6.view;

import android.view.View;

import com.lordanor.wkb.ui6.bean.ClassRoom;
import com.lordanor.wkb.ui6.bean.Clazz;

class ClazzDetailClickListener implements View.OnClickListener {
    final ToolbarAdapter adapter;
    final Clazz clazz;

    ClazzDetailClickListener(ToolbarAdapter adapter, Clazz clazz) {
        this.adapter = adapter;
        this.clazz = clazz;
    }

    @Override
    public void onClick(View view) {
        //根据选择的课室id查看班级详情
        ClassRoom room = adapter.toolbar.dataBean.getClassroom().get(adapter.toolbar.selectedPosition);
        adapter.toolbar.notifyRoomSelected(Integer.valueOf(clazz.getClsid()), Integer.valueOf(room.getCrid()));
    }
}
