/*
 * Section-list adapter for picking class members into a group, showing each member's avatar, name,
 * non-zero score and a checkbox. The checkbox starts from ClassMemberUtils' shared selection, and
 * tapping a row records the change there before flipping the box, so the selection lives in that
 * singleton rather than in the adapter.
 */
package com.lordanor.wkb.offline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.offline.clazzinfo.utils.ClassMemberUtils;
import com.lordanor.wkb.util.ImageLoader;
import com.lordanor.wkb.view.xrecyclerview.adapter.SectionAdapter;
import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;
import com.lordanor.wkb.view.xrecyclerview.support.SectionSupport;

import java.util.List;

public class ClassEditGroupAdapter extends SectionAdapter<TeachClazzMember> {
    /**
     * Group being edited; 0 means no group, so no member is then treated as already belonging to
     * it.
     */
    private int groupId;

    public ClassEditGroupAdapter(Context context, int itemLayout, List list, SectionSupport sectionSupport, int groupId) {
        super(context, itemLayout, list, sectionSupport);
        this.groupId = groupId;
    }

    @Override
    public void convert(ViewHolderHelper helper, TeachClazzMember member) {
        ImageView iv_logo = (ImageView) helper.getView(R.id.iv_logo);
        ImageLoader.loadImage(mContext, iv_logo, member.getUseravatar());
        helper.setText(R.id.tv_name, member.getUsername());

        // A zero score hides the text with INVISIBLE, which keeps its space in the row.
        if (member.getScore() == 0) {
            helper.getView(R.id.tv_desc).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.tv_desc).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_desc, member.getScore() + "分");
        }

        final CheckBox cb = (CheckBox) helper.getView(R.id.cb);
        cb.setChecked(ClassMemberUtils.getInstance().includeUser(member.getUserid()));

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box still shows the state from before this tap, so checked means the user is
                // deselecting. Members already in the group (groupId non-zero and matching) go
                // through the UnDelete calls, all others through the Add calls.
                if (cb.isChecked()) {
                    if (groupId != 0 && groupId == member.getGroupid()) {
                        ClassMemberUtils.getInstance().removeUnDelete(member.getUserid());
                    } else {
                        ClassMemberUtils.getInstance().removeAdd(member.getUserid());
                    }

                } else {
                    if (groupId != 0 && groupId == member.getGroupid()) {
                        ClassMemberUtils.getInstance().addUnDelete(member.getUserid());
                    } else {
                        ClassMemberUtils.getInstance().addAdd(member.getUserid());
                    }
                }
                cb.setChecked(!cb.isChecked());
            }
        });
    }
}
