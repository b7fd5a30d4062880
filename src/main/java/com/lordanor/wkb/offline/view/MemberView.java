/*
 * A compound view that shows a chosen set of members or groups in one of two layouts, picked by
 * setMiNiModel. The mini layout shows an avatar and a count. The default layout shows a checkable
 * list and an evaluate button. Calls must come in order: setMiNiModel first, then initView to bind
 * the views and store the host activity, then initData to fill them, because initData uses the
 * recycler view, avatar and activity that initView sets. The initData arrays are kept in a
 * Selected holder and passed as intent extras when the avatar or the evaluate button opens another
 * screen.
 */
package com.lordanor.wkb.offline.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.adapter.SelectItemAdapter;
import com.lordanor.wkb.offline.entity.SelectItem;
import com.lordanor.wkb.offline.ui.Evaluate;
import com.lordanor.wkb.offline.ui.Evaluate2;
import com.lordanor.wkb.offline.ui.Namelist;
import com.lordanor.wkb.view.CircleImageView;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.util.Vector;

public class MemberView extends BaseView {

    /**
     * Both layouts are inflated together; setMiNiModel shows one and hides the other.
     */
    private LinearLayout mViewDefault, mViewMini;

    private Activity activity;
    private CircleImageView avatar;
    private View mBaseView;
    /**
     * Selection type; the code branches on "1" and "2", and "2" is labelled with the group string
     * in the mini count.
     */
    private String optype;

    /**
     * initView and initData both branch on this flag, so it must be set before either is called.
     */
    private boolean miniModel;
    /**
     * Holds the arrays from the last initData call, so the screens opened from here get the full
     * original selection and not only the checked items.
     */
    private Selected selected;

    public MemberView(Context context) {
        this(context, null);
    }

    public MemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true returns this view itself, so lookups on mBaseView
        // search both layouts.
        mBaseView = LayoutInflater.from(context).inflate(R.layout.member_view, this, true);
        mViewDefault = (LinearLayout) mBaseView.findViewById(R.id.member_view_default);
        mViewMini = (LinearLayout) mBaseView.findViewById(R.id.member_view_minimodel);
    }

    private PullLoadMoreRecyclerView recyclerView;
    private SelectItemAdapter adapter;
    /**
     * Items checked in the default list, in the order they were checked; the evaluate button
     * copies them into parallel arrays in that order.
     */
    private Vector<SelectItem> selectedItem;
    private TextView evaluate;

    /**
     * Opens Evaluate2 with the class id and the whole stored selection, not the checked subset.
     */
    private void evaluate(int clazzId) {
        Intent intent = new Intent(getContext(), Evaluate2.class);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("id", selected.id);
        intent.putExtra("name", selected.name);
        intent.putExtra("logo", selected.logo);
        intent.putExtra("optype", selected.optype);
        activity.startActivity(intent);
    }

    /**
     * Glide loads the avatar URL only when optype is "1" and there is exactly one logo; otherwise
     * a default head or group drawable is shown. The count is the number of ids followed by a
     * label, e.g. three ids with optype "2" give "3" plus the group string.
     */
    private void initMiniModelData(int[] id, String[] name, String[] logo, String optype) {
        this.optype = optype;
        if ("1".equals(optype)) {
            if (logo != null && logo.length == 1) {
                Glide.with(BaseApplication.context()).load(logo[0]).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.defaulthead);
            }
        } else {
            avatar.setImageResource(R.drawable.defaultgroup);
        }
        TextView count = (TextView) mViewMini.findViewById(R.id.member_view_count);
        count.setText(id.length + ("2".equals(optype) ? getContext().getString(R.string.group) : getContext().getString(R.string.member)));
    }

    /**
     * Stores the activity later used to launch the name list when the avatar is tapped.
     */
    private void initMiniView(Activity activity, final int clazzId) {
        this.activity = activity;
        avatar = (CircleImageView) mBaseView.findViewById(R.id.member_view_avatar);
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNamelist();
            }
        });
    }

    private void showNamelist() {
        Intent intent = new Intent(activity, Namelist.class);
        // optype "2" selects one funcid and any other value selects the other; initData must have
        // set optype before the avatar is tapped.
        int funcid = optype.equals("2") ? 65524 : 65521;
        intent.putExtra("funcid", funcid);
        intent.putExtra("id", selected.id);
        intent.putExtra("name", selected.name);
        intent.putExtra("logo", selected.logo);
        intent.putExtra("autoHide", false);
        intent.putExtra("showParticle", false);
        activity.startActivity(intent);
    }

    /**
     * Drops the activity reference so the view no longer holds the host after it closes.
     */
    @Override public void close() {
        activity = null;
    }

    /**
     * Builds one SelectItem per index of parallel arrays, so name and logo must be at least as
     * long as id. With optype "1" every item starts checked. With "2" an item starts checked only
     * when exactly one exists, e.g. a single group is preselected but two groups start with none
     * checked.
     */
    public void initData(int[] id, String[] name, String[] logo, String optype) {
        selected = new Selected();
        selected.id = id;
        selected.name = name;
        selected.logo = logo;
        selected.optype = optype;

        if (miniModel) {
            initMiniModelData(id, name, logo, optype);
            return;
        }

        this.optype = optype;
        selectedItem = new Vector<>();
        Vector<SelectItem> selectItems = new Vector<>();
        for (int i = 0; i < id.length; i++) {
            SelectItem selectItem = new SelectItem();
            selectItem.setId(id[i]);
            selectItem.setName(name[i]);
            selectItem.setLogo(logo[i]);
            if ("1".equals(optype)) {
                selectItem.setChecked(true);
                selectedItem.add(selectItem);
            }
            if ("2".equals(optype)) {
                if (id.length == 1) {
                    selectItem.setChecked(true);
                    selectedItem.add(selectItem);
                }
            }
            selectItems.add(selectItem);
        }

        // The list is fixed: refresh and load-more are off, hasMore is false, and a one-column
        // grid is used.
        recyclerView.setRefreshing(true);
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPushRefreshEnable(false);
        recyclerView.setHasMore(false);
        recyclerView.setGridLayout(1);
        // Item sizing comes from the physical screen diagonal of the activity stored by initView.
        adapter = new SelectItemAdapter((float) ScreenUtils2.getScreenInches(activity));
        adapter.setOnClickListener(new SelectItemAdapter.OnClickListener() {
            @Override public void onClick(SelectItem selectItem, boolean ischecked) {
                // With optype "1" checks add up; otherwise a new check replaces the old one and
                // adapter.single shows a single choice, so selectedItem never holds more than one
                // item.
                if (ischecked) {
                    if ("1".equals(optype)) {
                        selectedItem.add(selectItem);
                    } else {
                        selectedItem.clear();
                        selectedItem.add(selectItem);
                        adapter.single(selectItem);
                    }
                } else {
                    selectedItem.remove(selectItem);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.addAllData(selectItems);
    }

    /**
     * The click handler reads selectedItem and optype when it runs, so it sees whatever initData
     * and later list taps left there.
     */
    public void initView(Activity activity, final int clazzId) {
        if (miniModel) {
            initMiniView(activity, clazzId);
            return;
        }

        this.activity = activity;
        recyclerView = (PullLoadMoreRecyclerView) mBaseView.findViewById(R.id.pullLoadMoreRecyclerView);
        evaluate = (TextView) mBaseView.findViewById(R.id.evaluate);
        evaluate.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(getContext(), Evaluate.class);
                intent.putExtra("clazzId", clazzId);
                intent.putExtra("optype", optype);
                int[] id;
                String[] name;
                String[] logo;
                // An empty selection shows a toast and launches nothing.
                if (selectedItem.size() == 0) {
                    BaseApplication.showToast(getContext().getString(R.string.nobody_choose));
                    return;
                }
                id = new int[selectedItem.size()];
                name = new String[selectedItem.size()];
                logo = new String[selectedItem.size()];
                int i = 0;
                for (SelectItem selectItem : selectedItem) {
                    id[i] = selectItem.getId();
                    name[i] = selectItem.getName();
                    logo[i] = selectItem.getLogo();
                    i++;
                }

                intent.putExtra("clazzId", clazzId);
                intent.putExtra("optype", optype);
                // userid is sent only for optype "1". groupId always carries the first selected
                // id, which for any other optype is the only selected one.
                if ("1".equals(optype)) {
                    intent.putExtra("userid", id);
                }
                intent.putExtra("userName", name);
                intent.putExtra("logos", logo);
                intent.putExtra("groupId", id[0]);
                // Started for a result, so the host activity receives the outcome under a fixed
                // request code.
                MemberView.this.activity.startActivityForResult(intent, 65529);
            }
        });
    }

    /**
     * Shows one of the two layouts and hides the other.
     */
    public void setMiNiModel(boolean miniModel) {
        this.miniModel = miniModel;
        if (this.miniModel) {
            mViewDefault.setVisibility(View.GONE);
            mViewMini.setVisibility(View.VISIBLE);
        } else {
            mViewDefault.setVisibility(View.VISIBLE);
            mViewMini.setVisibility(View.GONE);
        }
    }

    /**
     * Plain holder for the arguments of the last initData call.
     */
    class Selected {
        int[] id;
        String[] name;
        String[] logo;
        String optype;
    }
}
