/*
 * Guides a teacher through two steps: create a class, then invite students to it. updateViewState
 * enables and highlights only one of the two buttons: state 0 (no class) enables creating, and any
 * other value (a class without members) enables inviting. The starting state comes from the "step"
 * intent extra, and the class is looked up by the "clsid" extra. When the create screen returns
 * code 120, its message is shown as a toast and, unless it equals the waiting_to_pass text, the
 * local database is read again: no class gives state 0, a class without members gives state 1, and
 * a class with members closes this screen.
 */
package com.lordanor.wkb.launch;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.ad.ui.InviteFriendActivity;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TeachUserClazz;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;

import java.util.List;

/**
 * 互动教学引导页面：创建班级、邀请学生
 */
public class InteractTeachActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 创建班级
     */
    private TextView creatorClassView;

    /**
     * 加入学生
     */
    private TextView joinStudentView;

    /**
     * 没有班级提示
     */
    private TextView noClassView;

    /**
     * 提示二
     */
    private TextView hintTwoView;

    /**
     * 标识是否可以再次创建班级
     */
    private boolean canStartCreate = true;

    /**
     * 用户班级信息
     */
    private TeachUserClazz userClazz;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interact_teach;
    }

    /**
     * 再次请求班级的状态
     */
    private void refreshClassState() {
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        // 查询已加入的班级
        List<TeachUserClazz> clazzList = TeachUserClazzDaoHelper.getInstance()
                .queryByUser(loginUserBean.getUserid());
        if (clazzList != null && clazzList.size() > 0) {
            // Only the first class found for the user is used, and it replaces the one loaded from
            // the "clsid" extra, so the invite button now points at this class.
            userClazz = clazzList.get(0);
            // 获取班级用户列表
            List<TeachClazzMember> memberList = TeachClazzMemberDaoHelper.getInstance()
                    .queryByClazz(userClazz.getClsid());
            // A null list and an empty list both count as having no members.
            if (memberList == null || memberList.size() == 0) {
                // 无成员
                updateViewState(1);
            } else {
                // 存在成员
                finish();
            }
        } else {
            updateViewState(0);
        }
    }

    /**
     * type 0 highlights and enables the create button and shows the no-class tip; any other value
     * does the same for the invite button and shows the no-member tip.
     */
    private void updateViewState(int type) {
        if (type == 0) {
            // 无班级
            creatorClassView.setTextColor(Color.parseColor("#ffffff"));
            creatorClassView.setBackgroundResource(R.drawable.shape_teach_select);
            noClassView.setText(R.string.no_class_tip);
            // The other hint is cleared so only one tip is visible at a time.
            hintTwoView.setText("");

            joinStudentView.setTextColor(Color.parseColor("#333333"));
            joinStudentView.setBackgroundResource(R.drawable.shape_teach_def);
            // The enabled flags follow the highlight, so the grey button cannot be tapped.
            creatorClassView.setEnabled(true);
            joinStudentView.setEnabled(false);
        } else {
            // 无成员
            creatorClassView.setTextColor(Color.parseColor("#333333"));
            creatorClassView.setBackgroundResource(R.drawable.shape_teach_def);
            noClassView.setText("");
            hintTwoView.setText(R.string.no_class_member_tip);

            joinStudentView.setTextColor(Color.parseColor("#ffffff"));
            joinStudentView.setBackgroundResource(R.drawable.shape_teach_select);
            creatorClassView.setEnabled(false);
            joinStudentView.setEnabled(true);
        }
    }

    private void findView() {
        String step = getIntent().getStringExtra("step");
        // 匹配班级信息
        int clsid = getIntent().getIntExtra("clsid", 0);
        // getIntExtra falls back to 0 when "clsid" is missing; if the lookup finds nothing,
        // userClazz is null and the invite tap does nothing.
        userClazz = TeachUserClazzDaoHelper.getInstance().queryByClsid(clsid);
        creatorClassView = (TextView) mBaseView.findViewById(R.id.tv_creator_class);
        joinStudentView = (TextView) mBaseView.findViewById(R.id.tv_join_student);
        noClassView = (TextView) mBaseView.findViewById(R.id.tv_no_class);
        hintTwoView = (TextView) mBaseView.findViewById(R.id.tv_hint_two);

        TextView closeButton = (TextView) mBaseView.findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);
        creatorClassView.setOnClickListener(this);
        joinStudentView.setOnClickListener(this);
        // Only the exact string "2" starts on the invite step; a missing extra or any other value
        // starts on the create step.
        if ("2".equals(step)) {
            updateViewState(1);
        } else {
            updateViewState(0);
        }
    }

    @Override
    public void initView() {
        super.initView();
        findView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on every result, including a cancel, so the create button can open the screen
        // again.
        canStartCreate = true;
        if (resultCode == 120) {
            String resultString = data.getStringExtra("result");
            BaseApplication.showToast(resultString);
            // When the message equals waiting_to_pass, the current state is kept and no database
            // query is made.
            if (!getString(R.string.waiting_to_pass).equals(resultString)) {
                // 再次获取班级状态
                refreshClassState();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_creator_class:
                // 创建班级 跳转页面
                if (canStartCreate) {
                    Intent intent = new Intent(InteractTeachActivity.this, CreateOrJoinClassActivity.class);
                    // Request code 102 is not checked in onActivityResult; only the result code
                    // is.
                    startActivityForResult(intent, 102);
                    canStartCreate = false;
                }
                break;
            case R.id.tv_join_student:
                // 加入学生 跳转页面
                if (userClazz != null) {
                    Intent intent = new Intent(InteractTeachActivity.this, InviteFriendActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("classname", userClazz.getClassname());
                    intent.putExtra("classid", userClazz.getClassid());
                    intent.putExtra("clsid", userClazz.getClsid());
                    startActivity(intent);
                }
                break;
            case R.id.tv_close:
                finish();
                break;
        }
    }
}
