/*
 * Creates a new group, or edits or dissolves an existing one, for a class's members, using the
 * clsid, groupid, name and logo passed as intent extras; a groupid of 0 selects create mode.
 * initView reads the extras, binds the views and sets up the title bar for the mode. It then loads
 * the class's members from the local database into a sectioned seven-column grid, under a header
 * holding the group name field and logo. Selections live in the ClassMemberUtils singleton (added
 * users, kept existing members and a group-id-to-title map), which the create and edit requests
 * read and onDestroy clears. Each request shows a wait dialog and posts to the server; on success
 * it finishes with RESULT_OK, or with result code 6 after a dissolve.
 */
package com.lordanor.wkb.offline.clazzinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzGroupDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ImageLoader;
import com.lordanor.wkb.offline.adapter.ClassEditGroupAdapter;
import com.lordanor.wkb.offline.clazzinfo.utils.ClassMemberUtils;
import com.lordanor.wkb.track.bean.PostJSONObject;
import com.lordanor.wkb.view.CircleImageView;
import com.lordanor.wkb.view.ClearEditText;
import com.lordanor.wkb.view.TitleBar;
import com.lordanor.wkb.view.xrecyclerview.XRecyclerView;
import com.lordanor.wkb.view.xrecyclerview.support.SectionSupport;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassMemberEditGroupActivity extends BaseActivity implements View.OnClickListener {

    private XRecyclerView mRecyclerView;
    private TitleBar tbar;
    private TextView tv_edit_group;
    private TextView tv_modify_group;
    private ClearEditText et_name;
    private CircleImageView iv_group_logo;

    /**
     * Class whose members are listed; defaults to 0 when the extra is absent.
     */
    int clsid;
    /**
     * 0 means create mode; any other value is the group being edited or dissolved, and its members
     * are sorted to the top of the list.
     */
    private int groupid;
    private String groupName;
    private String logo;
    private ClassEditGroupAdapter editGroupAdapter;

    /**
     * Relative service paths handed to RequestSender.postJson for editing and creating a group.
     */
    private final String EDIT_GROUP = "service/classes/editgroup";
    private final String CREATE_GROUP = "service/classes/creategroup";

    @Override
    protected int getLayoutId() {
        return R.layout.act_class_member_edit_group_activity;
    }

    @Override
    public void initView() {

        getIntentData();
        findView();
        initBar();
        initRecyclerView();
    }


    @Override
    public void onClick(View v) {

        // The same button creates in create mode but dissolves in edit mode; dissolving skips
        // checkInfo, so an empty name or selection does not block it.
        if (v.getId() == R.id.tv_edit_group) {
            if (groupZero()) {
                if (checkInfo()) {
                    showWaitDialog();
                    createGroup();
                }
            } else {
                showWaitDialog();
                dismissGroup();
            }

        } else if (v.getId() == R.id.tv_modify_group) {
            if(checkInfo()){
                showWaitDialog();
                editGroup();
            }
        }
    }

    /**
     * Assigns et_name and iv_group_logo as a side effect, so those fields exist only after
     * initRecyclerView has added this header; checkInfo and both requests read et_name.
     */
    private View addHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.class_member_edit_group_member_header, null);
        iv_group_logo = (CircleImageView) headerView.findViewById(R.id.iv_group_logo);
        et_name = (ClearEditText) headerView.findViewById(R.id.et_name);
        addHeaderData();
        return headerView;
    }

    private void addHeaderData() {
        // An empty name leaves the field blank for the user to fill; a missing logo falls back to
        // the default group image.
        if (!TextUtils.isEmpty(groupName)) {
            et_name.setText(groupName);
        }
        if (!TextUtils.isEmpty(logo)) {
            ImageLoader.loadImage(ClassMemberEditGroupActivity.this, iv_group_logo, logo);
        } else {
            iv_group_logo.setImageResource(R.drawable.group_def);
        }
    }

    /**
     * Passes only when the trimmed name is non-empty and at least one user is in either shared
     * list, e.g. no new users but two kept members still passes; otherwise a toast names what is
     * missing and false is returned.
     */
    private boolean checkInfo() {

        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            BaseApplication.showToastShort(BaseApplication.resources().getString(R.string.please_input_group_name));
            return false;
        }

        List<Integer> selectedAddUser = ClassMemberUtils.getInstance().getAddUserList();
        List<Integer> selectedOldUser = ClassMemberUtils.getInstance().getNotDeleteUserList();
        if(selectedAddUser.size() != 0 || selectedOldUser.size() != 0){
            return true;
        }
        BaseApplication.showToastShort(BaseApplication.resources().getString(R.string.please_choose_group_member));
        return false;
    }

    /**
     * Only newly added users are sent, since a new group has no existing members to keep, and the
     * logo goes as an empty string.
     */
    private void createGroup() {
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        List<Integer> addUserList = new ArrayList<>();
        //new added user
        List<Integer> selectedAddUser = ClassMemberUtils.getInstance().getAddUserList();
        addUserList.addAll(selectedAddUser);

        String name = et_name.getText().toString().trim();
        PostJSONObject jsonObject = new PostJSONObject();
        // A failure while building the JSON is only logged, so the request is still posted with
        // whatever fields were set.
        try {
            jsonObject.put("clsid", clsid);
            jsonObject.put("groupname", name);
            jsonObject.put("userid", addUserList);
            jsonObject.put("logo", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Every callback hides the wait dialog; only the JSONObject result counts as success,
            // which shows a toast and finishes with RESULT_OK so the caller can reload.
            RequestSender.postJson(ClassMemberEditGroupActivity.this, loginUserBean.getToken(), CREATE_GROUP, jsonObject.toString(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                @Override
                public void onError() {
                    hideWaitDialog("");
                }

                @Override
                public void onResult(String status) {
                    hideWaitDialog("");
                }

                @Override
                public void onResult(JSONObject response) {
                    hideWaitDialog("");
                    BaseApplication.showToastShort(BaseApplication.resources().getString(R.string.create_success));
                    iv_group_logo.setImageResource(R.drawable.group_def);
                    Intent intentBack = new Intent();
                    setResult(RESULT_OK, intentBack);
                    finish();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissGroup() {
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        // Dissolving needs only the group id and the login token, not the name or member lists.
        RequestSender.dismissGroup(loginUserBean.getToken(), groupid, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onError() {
                hideWaitDialog("");
            }

            @Override
            public void onResult(String status) {
                hideWaitDialog("");
            }

            @Override
            public void onResult(JSONObject response) {
                hideWaitDialog("");
                BaseApplication.showToastShort(BaseApplication.resources().getString(R.string.dissolve_group_success));
                Intent intentBack = new Intent();
                // Result code 6 tells the caller the group was dissolved, distinct from RESULT_OK,
                // which the create and edit paths use.
                setResult(6, intentBack);
                finish();
            }
        }));
    }

    private void editGroup() {
        // The userid array joins kept existing members then newly added ones, e.g. kept [4, 7] and
        // added [9] send [4, 7, 9]; an existing member absent from the kept list is not sent.
        List<Integer> addUserList = new ArrayList<>();
        // user is in Class before edit group and will not be deleted
        List<Integer> selectedOldUser = ClassMemberUtils.getInstance().getNotDeleteUserList();
        addUserList.addAll(selectedOldUser);
        List<Integer> selectedAddUser = ClassMemberUtils.getInstance().getAddUserList();
        addUserList.addAll(selectedAddUser);

        String name = et_name.getText().toString().trim();
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        PostJSONObject jsonObject = new PostJSONObject();
        try {
            jsonObject.put("groupid", groupid);
            jsonObject.put("groupname", name);
            jsonObject.put("userid", addUserList);
            // Sends back the logo received in the intent; the field is never reassigned after
            // getIntentData.
            jsonObject.put("logo", logo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            RequestSender.postJson(ClassMemberEditGroupActivity.this, loginUserBean.getToken(), EDIT_GROUP, jsonObject.toString(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                @Override
                public void onError() {
                    hideWaitDialog("");
                }

                @Override
                public void onResult(String status) {
                    hideWaitDialog("");
                }

                @Override
                public void onResult(JSONObject response) {
                    hideWaitDialog("");
                    BaseApplication.showToastShort(BaseApplication.resources().getString(R.string.modify_success));
                    Intent intentBack = new Intent();
                    setResult(RESULT_OK, intentBack);
                    finish();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findView() {

        tbar = (TitleBar) mBaseView.findViewById(R.id.tbar);
        mRecyclerView = (XRecyclerView) mBaseView.findViewById(R.id.rv);
        tv_edit_group = (TextView) mBaseView.findViewById(R.id.tv_edit_group);
        tv_modify_group = (TextView) mBaseView.findViewById(R.id.tv_modify_group);

        tv_edit_group.setOnClickListener(this);
        tv_modify_group.setOnClickListener(this);
    }

    private void getIntentData() {

        Intent intent = getIntent();
        // Missing extras fall back to 0 for the ids, which makes groupid 0 select create mode, and
        // to null for the strings.
        clsid = intent.getIntExtra("clsid", 0);
        groupid = intent.getIntExtra("groupid", 0);
        groupName = intent.getStringExtra("groupname");
        logo = intent.getStringExtra("logo");
    }

    /**
     * Builds the intent with the same extra keys getIntentData reads; pass groupId 0 to open in
     * create mode.
     */
    public static Intent getLaunchIntent(Context context, int clsId, int groupId, String grouName, String groupLogo) {

        Intent intent = new Intent(context, ClassMemberEditGroupActivity.class);
        intent.putExtra("clsid", clsId);
        intent.putExtra("groupid", groupId);
        intent.putExtra("groupname", grouName);
        intent.putExtra("logo", groupLogo);
        return intent;
    }

    private boolean groupZero(){
        return groupid == 0;
    }

    private void initBar() {

        // Create mode titles both the bar and the main button as create group; edit mode turns the
        // main button into dissolve and shows the modify button.
        if (groupZero()) {
            tbar.setTitle(getString(R.string.creator_group));
            tv_edit_group.setText(getString(R.string.creator_group));
            tv_modify_group.setVisibility(View.GONE);
        } else {
            tbar.setTitle(getString(R.string.edit_group));
            tv_edit_group.setText(getString(R.string.dissolve_group));
            tv_modify_group.setVisibility(View.VISIBLE);
        }

        tbar.setLeftText(getString(R.string.close));
        tbar.showLeftText();
        // Closing finishes without setting a result, so the caller receives RESULT_CANCELED.
        tbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecyclerView() {

        List<TeachClazzMember> teachClazzMembers = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid);
        // First sort groups members by group id so each group forms one contiguous section; in
        // edit mode a second stable sort lifts the edited group to the top and keeps the rest in
        // order, e.g. ids [null, 3, 5, 3] with groupid 5 become [null, 3, 3, 5] and then [5, null,
        // 3, 3].
        Collections.sort(teachClazzMembers, new ClazzMemberComparator());
        if(groupid != 0){
            //sort the group member list, and group member on top
            Collections.sort(teachClazzMembers, new ClazzMemberGroupIdComparator());
        }
        if (teachClazzMembers != null && teachClazzMembers.size() > 0) {

            for (int i = 0; i < teachClazzMembers.size(); i++) {
                TeachClazzMember teachClazzMember = teachClazzMembers.get(i);
                Integer groupId = teachClazzMember.getGroupid();
                // Each group's section title is resolved once and cached in the shared map that
                // getTitle below reads.
                if (ClassMemberUtils.getInstance().getGroupIdToNameMap().get(groupId) == null) {
                    if(groupId != null && groupId != 0){
                        TeachClazzGroup teachClazzGroup = TeachClazzGroupDaoHelper.getInstance().queryByClazzAndGroupId(clsid, groupId);
                        // A group id with no local group record gets no cached title.
                        if (teachClazzGroup != null) {
                            String name = teachClazzGroup.getGroupname();
                            // The edited group's section takes a fixed title from resources
                            // instead of its stored name.
                            if(groupid != 0 && groupId == groupid) {
                                ClassMemberUtils.getInstance().getGroupIdToNameMap().put(groupId, getString(R.string.group_member_collocate));
                            }else {
                                ClassMemberUtils.getInstance().getGroupIdToNameMap().put(groupId, name);
                            }
                        }
                    }else{
                        // Members with a null or 0 group id share key 0 under the no-group title;
                        // getTitle maps null to 0 the same way.
                        ClassMemberUtils.getInstance().getGroupIdToNameMap().put(groupId == null ? 0 : groupId, getString(R.string.no_group_member));
                    }
                }
                // Current members of the edited group start out in the shared kept list that
                // checkInfo and editGroup read.
                if(groupid != 0 && groupId != null && groupId == groupid){
                    ClassMemberUtils.getInstance().getNotDeleteUserList().add(teachClazzMember.getUserid());
                }
            }
        }

        // Section headers show the cached title for each member's group id.
        SectionSupport grouping = new SectionSupport<TeachClazzMember>() {

            @Override
            public String getTitle(TeachClazzMember person) {

                return ClassMemberUtils.getInstance().getGroupIdToNameMap().get(person.getGroupid() == null ? 0 : person.getGroupid());
            }

            @Override
            public int sectionHeaderLayoutId() {
                return R.layout.class_member_edit_group_header;
            }

            @Override
            public int sectionTitleTextViewId() {
                return R.id.tv_group_name;
            }
        };


        editGroupAdapter = new ClassEditGroupAdapter(ClassMemberEditGroupActivity.this, R.layout.classmember_item_edit_group_member, teachClazzMembers, grouping, groupid);
        mRecyclerView.setIAdapter(editGroupAdapter);
        mRecyclerView.addHeaderView(addHeader());

        final GridLayoutManager layoutManager = new GridLayoutManager(ClassMemberEditGroupActivity.this, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The grid has seven columns; the five listed view types fill a whole row and
                // every other type takes one column, so member cells sit seven to a row.
                switch (mRecyclerView.getAdapter().getItemViewType(position)) {
                    case Integer.MIN_VALUE:
                    case -2147483647:
                    case 0:
                    case 2147483647:
                    case 2147483646:
                        return 7;
                    default:
                        return 1;
                }
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Sorts ascending by group id. A null id sorts before any non-null id.
     */
    private class ClazzMemberComparator implements Comparator<TeachClazzMember> {

        @Override
        public int compare(TeachClazzMember lhs, TeachClazzMember rhs) {
            Integer groupidL = lhs.getGroupid();
            Integer groupidR = rhs.getGroupid();
            if (groupidL != null && groupidR != null) {
                return groupidL.compareTo(groupidR);
            }
            // Reached only when at least one id is null: two nulls compare equal, otherwise the
            // null side comes first.
            return groupidL == groupidR ? 0 : (groupidL == null ? -1 : 1);
        }
    }

    /**
     * Puts members of the edited group before all others and treats every other pair as equal, so
     * with a stable sort the earlier group-id order survives within each side.
     */
    private class ClazzMemberGroupIdComparator implements Comparator<TeachClazzMember> {

        @Override
        public int compare(TeachClazzMember lhs, TeachClazzMember rhs) {
            Integer groupidL = lhs.getGroupid();
            Integer groupidR = rhs.getGroupid();
            // A null group id is never in the edited group; for a non-null id the comparison
            // unboxes it against groupid.
            boolean inL = groupidL != null && groupid == groupidL;
            boolean inR = groupidR != null && groupid == groupidR;
            if (inL != inR){
                return inL ? -1 : 1;
            }
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton's lists and map are filled while this screen runs, so clearList is called
        // when it is destroyed.
        ClassMemberUtils.getInstance().clearList();
    }
}
