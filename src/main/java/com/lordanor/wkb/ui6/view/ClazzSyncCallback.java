/*
 * Receives the result of the class sync started by ClazzClickListener. On error it only removes
 * the loading cover. On success it marks the chosen room and class, stores the room id, announces
 * the selection and returns to the button panel.
 */
package com.lordanor.wkb.ui6.view;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.offline.utils.SyncCallback;
import com.lordanor.wkb.ui6.bean.ClassRoom;

class ClazzSyncCallback implements SyncCallback {
    final ClazzClickListener clazzListener;
    final ClassRoom room;

    ClazzSyncCallback(ClazzClickListener clazzListener, ClassRoom room) {
        this.clazzListener = clazzListener;
        this.room = room;
    }

    @Override
    public void onError() {
        clazzListener.adapter.toolbar.hideLoading();
    }

    @Override
    public void onSuccess() {
        // All check flags are cleared first, so earlier picks do not stay green when the list is
        // bound again.
        clazzListener.adapter.toolbar.clearCheckStates();
        room.setCheck(true);
        clazzListener.clazz.setCheck(true);
        BaseApplication.set("interactiveCurrentClazzRoomid", Integer.valueOf(room.getCrid()).intValue());
        // Same name format restoreSelection builds: room "101" and class "A" give "101-A".
        String clazzName = room.getRoomname() + "-" + clazzListener.clazz.getClassname();
        clazzListener.adapter.toolbar.notifyClazzSelected(Integer.valueOf(clazzListener.clazz.getClsid()), clazzName, Integer.valueOf(room.getCrid()));
        clazzListener.adapter.toolbar.showBtnsPanel();
        clazzListener.adapter.toolbar.hideLoading();
    }
}
