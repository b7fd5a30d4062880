/*
 * Shows the members of one class group as a grid read from the local database, with a title bar
 * whose right button opens ClassMemberEditGroupActivity for the same group under request code 200.
 * When the editor returns RESULT_OK, the class info is synced and the member list reloaded. When
 * it returns 6, the group was dissolved, so this screen finishes with RESULT_OK itself. The class
 * and group arrive as intent extras.
 */
package com.lordanor.wkb.offline.clazzinfo.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.offline.adapter.ClassInfoAdapter;
import com.lordanor.wkb.offline.utils.DisplayUtil;
import com.lordanor.wkb.offline.utils.SyncCallback;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import com.lordanor.wkb.view.TitleBar;

import java.util.List;

public class ClassMemberGroupDetailActivity extends BaseActivity {


    private int clsid;
    private int groupid;
    private String groupname;
    private String logo;

    private TitleBar tbar;
    private ClassInfoAdapter mAdapter;
    private PullLoadMoreRecyclerView mRecyclerView;

    private List<TeachClazzMember> teachClazzMembers;

    @Override
    protected int getLayoutId() {
        return R.layout.act_class_member_group_detail;
    }

    @Override
    public void initView() {

        tbar = (TitleBar) mBaseView.findViewById(R.id.tbar);
        mRecyclerView = (PullLoadMoreRecyclerView) mBaseView.findViewById(R.id.pullLoadMoreRecyclerView);

        Intent intent = getIntent();
        // -1 marks an absent extra; without a class id the method returns before the title bar and
        // list are set up, leaving an empty screen.
        clsid = intent.getIntExtra("clsid", -1);
        groupid = intent.getIntExtra("groupid", -1);
        groupname = intent.getStringExtra("groupname");
        logo = intent.getStringExtra("logo");

        if(clsid == -1){
            return;
        }

        initTbar();
        teachClazzMembers = TeachClazzMemberDaoHelper.getInstance().queryByClazzAndGroup(clsid, groupid);
        initRecyclerView();
    }

    private void initRecyclerView() {

        mRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
        mRecyclerView.setGridLayout(DisplayUtil.getGridLayout(this, 160));
        mAdapter = new ClassInfoAdapter();
        mAdapter.showCardid(true);
        mAdapter.showAll(false);
        mRecyclerView.setAdapter(mAdapter);
        // Pull and push refresh are both off, so the list changes only after a successful sync.
        mRecyclerView.setPullRefreshEnable(false);
        mRecyclerView.setPushRefreshEnable(false);


        mAdapter.addAllData(teachClazzMembers);

    }

    private void initTbar() {
        tbar.setTitle(groupname);
        tbar.setRightText(getString(R.string.edit));
        tbar.setLeftText(getString(R.string.close));
        tbar.showLeftText();
        tbar.showRightText();

        tbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tbar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ClassMemberEditGroupActivity.getLaunchIntent(ClassMemberGroupDetailActivity.this, clsid, groupid, groupname, logo);

                // Request code 200 is what onActivityResult matches on.
                startActivityForResult(intent, 200);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any other request or result code, such as the editor being closed, leaves the list as it
        // is.
        if(requestCode == 200  && resultCode == RESULT_OK){
            showWaitDialog();
            syncClass();
        }else if(requestCode == 200 && resultCode == 6){
            setResult(RESULT_OK);
            finish();
        }
    }

    private void syncClass() {
        // Syncs class info, then re-queries this group from the local database and replaces the
        // adapter contents; on error only the dialog is hidden and the old list stays.
        SyncUtils.getInstance().syncClazzInfo(new SyncCallback() {
            @Override
            public void onSuccess() {
                hideWaitDialog("");
                teachClazzMembers = TeachClazzMemberDaoHelper.getInstance().queryByClazzAndGroup(clsid, groupid);
                mAdapter.clearData();

                mAdapter.addAllData(teachClazzMembers);
            }

            @Override
            public void onError() {
                hideWaitDialog("");

            }
        });
    }
}
