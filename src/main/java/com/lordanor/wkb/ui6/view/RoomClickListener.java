/*
 * Handles a tap on a classroom row by asking the toolbar to list classes for that room.
 */
package com.lordanor.wkb.ui6.view;

import android.view.View;

import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;

class RoomClickListener implements View.OnClickListener {
    final ToolbarAdapter adapter;
    final ViewHolderHelper helper;

    RoomClickListener(ToolbarAdapter adapter, ViewHolderHelper helper) {
        this.adapter = adapter;
        this.helper = helper;
    }

    @Override
    public void onClick(View view) {
        // Position is read at tap time, so it matches the row's current place in the list.
        adapter.toolbar.showClazzList(helper.getAdapterPosition());
    }
}
