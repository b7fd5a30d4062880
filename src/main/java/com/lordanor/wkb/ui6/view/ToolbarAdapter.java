/*
 * Binds the interactive toolbar's mixed list of classroom rows and class rows, which
 * InteractiveToolbar's MultiItemTypeSupport tells apart by view type. Each bind sets the name,
 * colours it green when the item's check flag is set, and attaches new listeners that call back
 * into the toolbar.
 */
package com.lordanor.wkb.ui6.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.lordanor.wkb.R;
import com.lordanor.wkb.ui6.bean.BaseItem;
import com.lordanor.wkb.ui6.bean.ClassRoom;
import com.lordanor.wkb.ui6.bean.Clazz;
import com.lordanor.wkb.view.xrecyclerview.adapter.MultiItemRecycleViewAdapter;
import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;
import com.lordanor.wkb.view.xrecyclerview.support.MultiItemTypeSupport;

import java.util.List;

class ToolbarAdapter extends MultiItemRecycleViewAdapter<BaseItem> {
    final InteractiveToolbar toolbar;

    ToolbarAdapter(InteractiveToolbar toolbar, Context context, List<BaseItem> baseItems, MultiItemTypeSupport<BaseItem> support) {
        super(context, baseItems, support);
        this.toolbar = toolbar;
    }

    @Override
    public void convert(ViewHolderHelper helper, BaseItem item) {
        // Type 0 matches getItemViewType in InteractiveToolbar, which returns 0 only for ClassRoom
        // items, so the cast below holds.
        if (helper.getItemViewType() == 0) {
            //课室
            ClassRoom room = (ClassRoom) item;
            helper.setText(R.id.roomName, room.getRoomname());
            helper.setTextColor(R.id.roomName, room.isCheck() ? ContextCompat.getColor(toolbar.getContext(), R.color.theme2_green) : ContextCompat.getColor(toolbar.getContext(), R.color.text_color));
            // Passing helper rather than a fixed position lets RoomClickListener read the position
            // when the row is tapped.
            helper.itemView.setOnClickListener(new RoomClickListener(this, helper));
        } else {
            Clazz clazz = (Clazz) item;
            helper.setText(R.id.tv_class_name, clazz.getClassname());
            helper.setTextColor(R.id.tv_class_name, clazz.isCheck() ? ContextCompat.getColor(toolbar.getContext(), R.color.theme2_green) : ContextCompat.getColor(toolbar.getContext(), R.color.text_color));
            helper.itemView.setOnClickListener(new ClazzClickListener(this, clazz));
            // The detail view gets its own listener, separate from the row tap that syncs the
            // class.
            helper.getView(R.id.tv_class_detail).setOnClickListener(new ClazzDetailClickListener(this, clazz));
        }
    }
}
