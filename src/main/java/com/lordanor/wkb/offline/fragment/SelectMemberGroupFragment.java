/*
 * Shows a grid of count buttons and, when one is tapped, randomly picks that many class members or
 * groups, depending on the "selectiontype" argument ("1" means members, anything else means
 * groups). initView reads the arguments and then loads the class's members or groups from the
 * database. That list size seeds SelectionHelper and caps how many buttons stay visible. Tapping a
 * button draws random indices from SelectionHelper, maps them back to the loaded list, and
 * notifies ClassroomInteraction for modes 120 and 100. It then returns the picked ids, names and
 * icons to the host activity as its result and finishes it.
 */
package com.lordanor.wkb.offline.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzGroupDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.offline.helper.SelectionHelper;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 从小组，学生中随机抽取
 */

public class SelectMemberGroupFragment extends Fragment {

    /**
     * Its children are expected to be TextViews, one per selectable count. The text each one shows
     * is set in initNumbers.
     */
    private FlowLayout flowLayout;
    private String type;
    /**
     * Stays -1 when the "clsid" argument is missing.
     */
    private int clazzId = -1;
    /**
     * First set to the size of the loaded list, then reduced in initNumbers to the number of
     * buttons when there are fewer buttons than entries.
     */
    private int max;
    private List<TeachClazzMember> members;
    private List<TeachClazzGroup> groups;
    private AppCompatTextView tv_type;

    /**
     * Copied unchanged into the result Intent under "interationType".
     */
    private int interationType;



    /**
     * Packs the arguments that getIntentData reads back. The keys must stay identical on both
     * sides.
     */
    public static Fragment newInstance(int interType, String selectionType, int clsid) {
        Fragment fragment = new SelectMemberGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selectiontype", selectionType);
        bundle.putInt("interationType", interType);
        bundle.putInt("clsid", clsid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selection, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be found before initView runs, because it writes to tv_type and
        // flowLayout.
        findView(view);
        initView();
    }

    private void findView(View v) {
        flowLayout = (FlowLayout) v.findViewById(R.id.membercount);
        tv_type = (AppCompatTextView) v.findViewById(R.id.tv_type);
    }


    /**
     * Calling this with no arguments set throws, because getArguments() returns null in that case.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        type = bundle.getString("selectiontype");
        clazzId = bundle.getInt("clsid", -1);
        interationType = bundle.getInt("interationType",0);
    }

    /**
     * 填充 flowlayout文本 文本数--由成员或者组数决定，多余的选项隐藏
     * <p>
     * 点击选项进行随机选择
     */
    private void initNumbers() {
        // Caps max at the number of buttons. For example, 5 members and 8 buttons give max 5,
        // while 10 members and 8 buttons give max 8.
        max = flowLayout.getChildCount() > max ? max : flowLayout.getChildCount();
        for (int i = flowLayout.getChildCount() - 1; i >= 0; i--) {
            final TextView textView = (TextView) flowLayout.getChildAt(i);
            // With max 5, buttons 5 to 7 are hidden and buttons 0 to 4 are labelled 1 to 5 with
            // the unit text.
            if (i >= max) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText((i + 1) + ("2".equals(type) ? getString(R.string.unit_group) : getString(R.string.unit_peron)));
                changeColorByType(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectNumber(textView);
                    }
                });
            }
        }
    }
    //修改样式背景色
    private void changeColorByType(TextView textView) {
        int color ;
        int id;
        // Any type other than "1" gets the group styling, which matches how getData and select
        // fall back to groups.
        if ("1".equals(type)){
            id= R.drawable.shape_select_member_background;
            color = ContextCompat.getColor(BaseApplication.context(),R.color.theme2_green);
        }else {
            id= R.drawable.shape_select_group_background;
            color = ContextCompat.getColor(BaseApplication.context(),R.color.color_orange);
        }
        textView.setBackgroundResource(id);
        textView.setTextColor(color);
    }

    private void getData() {
        // The result of init is the pool that randomMembers()/randomGroups() later draw indices from. Its size
        // must equal the list kept here, or the indices will not line up.
        if ("1".equals(type)) {
            members = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clazzId);
            max = members.size();
            SelectionHelper.getInstance().init("1", clazzId, max);
        } else {
            groups = TeachClazzGroupDaoHelper.getInstance().queryByClazz(clazzId);
            max = groups.size();
            SelectionHelper.getInstance().init("2", clazzId, max);
        }
    }

    /**
     * 根据textview 获取选中的人数
     */
    private void selectNumber(TextView tv) {
        // The count comes from the button's tag, not its visible label. A null or non-numeric tag
        // makes parseInt throw NumberFormatException.
        int number = Integer.parseInt((String) tv.getTag());
        select(number);
    }

    /**
     * 选择
     */
    private void select(int count) {
        int[] idArray;
        String[] nameArray;
        String[] iconArray;
        int iaType ;
        if ("1".equals(type)) {
            List<TeachClazzMember> randomMem = randomMembers(members, count);
            // A null result means SelectionHelper returned no indices. The user sees a toast, and
            // the activity stays open with no result set.
            if (randomMem == null) {
                BaseApplication.showToast(getString(R.string.no_member));
                return;
            }
            // The three arrays are parallel: position i in each belongs to the same picked member.
            idArray = new int[randomMem.size()];
            nameArray = new String[randomMem.size()];
            iconArray = new String[randomMem.size()];
            for (int i = 0; i < randomMem.size(); i++) {
                TeachClazzMember teachClazzMember = randomMem.get(i);
                idArray[i] = teachClazzMember.getUserid();
                nameArray[i] = teachClazzMember.getUsername();
                iconArray[i] = teachClazzMember.getUseravatar();
            }

            // Only modes 120 and 100 notify ClassroomInteraction. In any other mode the result is
            // still returned to the activity.
            if (ClassroomInteraction.getInteractionMode() == 120) {
                ClassroomInteraction.countdownRandomPerson(ClassroomInteraction.toIntegerList(idArray));
            } else if (ClassroomInteraction.getInteractionMode() == 100) {
                ClassroomInteraction.pickSelectPeople(ClassroomInteraction.toIntegerList(idArray));
            }


            iaType = interationType;


        } else {
            List<TeachClazzGroup> randomMem = randomGroups(groups, count);
            if (randomMem == null) {
                BaseApplication.showToast(getString(R.string.no_group));
                return;
            }
            idArray = new int[randomMem.size()];
            nameArray = new String[randomMem.size()];
            iconArray = new String[randomMem.size()];
            for (int i = 0; i < randomMem.size(); i++) {
                TeachClazzGroup teachClazzGroup = randomMem.get(i);
                idArray[i] = teachClazzGroup.getGroupid();
                nameArray[i] = teachClazzGroup.getGroupname();
                iconArray[i] = teachClazzGroup.getLogo();
            }

            if (ClassroomInteraction.getInteractionMode() == 120) {
                ClassroomInteraction.countdownRandomGroup(ClassroomInteraction.toIntegerList(idArray));
            } else if (ClassroomInteraction.getInteractionMode() == 100) {
                ClassroomInteraction.pickSelectGroups(ClassroomInteraction.toIntegerList(idArray));
            }


            iaType = interationType;
        }
        //返回选择结果 id name logo
        Intent intent = new Intent();
        // The caller reads these extras by key. "optype" tells it whether the ids are user ids
        // ("1") or group ids.
        intent.putExtra("id", idArray);
        intent.putExtra("name", nameArray);
        intent.putExtra("logo", iconArray);
        intent.putExtra("optype", type);
        intent.putExtra("interationType", iaType);
        // Setting the result before finish() ensures the caller receives RESULT_OK together with
        // these extras.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Converts each index string from SelectionHelper into a list position, so the result follows
     * the helper's order. A non-numeric string throws NumberFormatException, and an out-of-range
     * index throws IndexOutOfBoundsException.
     */
    private List<TeachClazzMember> randomMembers(List<TeachClazzMember> teachClazzMemberList, int count) {
        List<String> indexs = SelectionHelper.getInstance().random("1", clazzId, count);
        if (indexs != null) {
            List<TeachClazzMember> result = new ArrayList<>();
            for (int i = 0; i < indexs.size(); i++) {
                result.add(teachClazzMemberList.get(Integer.valueOf(indexs.get(i))));
            }
            return result;
        }
        return null;
    }

    /**
     * Same mapping as randomMembers, but it uses the "2" pool and the group list.
     */
    private List<TeachClazzGroup> randomGroups(List<TeachClazzGroup> teachClazzGroups, int count) {
        List<String> indexs = SelectionHelper.getInstance().random("2", clazzId, count);
        if (indexs != null) {
            List<TeachClazzGroup> result = new ArrayList<>();
            for (int i = 0; i < indexs.size(); i++) {
                result.add(teachClazzGroups.get(Integer.valueOf(indexs.get(i))));
            }
            return result;
        }
        return null;
    }


    private void showDescByType() {
        if ("1".equals(type)) {
            tv_type.setText(getString(R.string.select_radom_member));
            tv_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_select_member_left, 0, 0, 0);
        } else {
            tv_type.setText(getString(R.string.select_radom_group));
            tv_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_select_group_left, 0, 0, 0);
        }
    }

    /**
     * The order matters here. type and clazzId must be read first, and getData must set max before
     * initNumbers uses it to size the buttons.
     */
    public void initView() {
        getIntentData();
        showDescByType();
        getData();
        initNumbers();
    }

}
