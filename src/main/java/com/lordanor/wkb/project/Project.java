/*
 * Hosts the project list screen: a tab bar with a local tab and, unless the device is local-only,
 * a remote tab, each backed by a fragment in a non-swipeable pager. Tab selection drives the
 * pager, and the pager's page changes drive the tab highlight back. Opening the remote tab needs a
 * login, so a login result returns through onActivityResult with request code 1020, which either
 * shows the remote list or falls back to the local tab. An edit mode, available only on the local
 * tab, turns the close button into delete and locks the tabs until default mode is restored.
 */
package com.lordanor.wkb.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.project.fragment.LocalProject;
import com.lordanor.wkb.project.fragment.RemoteProject;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class Project extends BaseActivity {
	private final String TAG= "Project";
	private CustomViewPager mViewPager;
	private List<Fragment> mListFragment;
	private TabAdapter mTabAdapter;
	private SegmentTabLayout mTabLayout;
	private TextView mTitleBack;
	private TextView tbar_edit;
    /**
     * Read from the "ratiomode" extra (0 when absent) and handed only to the local fragment.
     */
    private int ratioMode;

	private static final int MODE_DEFAULT=0;
	private static final int MODE_EDIT=1;
	/**
	 * Decides what both title-bar buttons do: close or delete, and enter or leave edit mode.
	 */
	private int curMode=MODE_DEFAULT;

    private RemoteProject mRemoteFragment;
    private LocalProject mLocalFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.act_project2;
	}
	
	private void getInentData(){
		Intent intent = getIntent();	
		ratioMode=intent.getIntExtra("ratiomode", 0);
	}

	@Override
	public void initView() {
		getInentData();
		mTitleBack = (TextView)mBaseView.findViewById(R.id.tbar_close);
		tbar_edit = (TextView)mBaseView.findViewById(R.id.tbar_edit);
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In edit mode this button has been relabelled as delete, so it deletes the local
				// fragment's selection instead of closing.
				if (curMode == MODE_DEFAULT) {
					finish();
				} else {
					mLocalFragment.delete();
				}
			}
		});
		tbar_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (curMode == MODE_DEFAULT) {
					toEditMode();
				} else {
					toDefaultMode();
				}
			}
		});

		
		mTabLayout = (SegmentTabLayout)mBaseView.findViewById(R.id.tbar_title);
		 String [] title;
		// Tab titles and fragments are built under the same local-only test, so the titles line up
		// with the pager pages by position.
		if(DeviceUtils.isLocalOnly()){
			title=new String[]{
					BaseApplication.context().getString(R.string.project_title_local)
			};
		}else{
			title=new String[]{
					BaseApplication.context().getString(R.string.project_title_local),
					BaseApplication.context().getString(R.string.project_title_remote)
			};
		}
		mTabLayout.setTabData(title);
		mViewPager=(CustomViewPager)mBaseView.findViewById(R.id.vp_pager);
		// With swiping off, pages change only through the tab bar or setCurrentItem calls in this
		// class.
		mViewPager.setScrollable(false);
		mListFragment = new ArrayList<Fragment>();
		if(DeviceUtils.isLocalOnly()){
			mLocalFragment = new LocalProject();
			mLocalFragment.setRatioMode(ratioMode);
			mListFragment.add(mLocalFragment);
		}else{
			mLocalFragment = new LocalProject();
			mLocalFragment.setRatioMode(ratioMode);
			mListFragment.add(mLocalFragment);
			mRemoteFragment=new RemoteProject();
			mListFragment.add(mRemoteFragment);
		}
		mTabAdapter = new TabAdapter(this, getSupportFragmentManager(), mListFragment,title);
		mViewPager.setAdapter(mTabAdapter);
		mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
	}
	
    private OnTabSelectListener mOnTabSelectListener=new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // The remote tab moves the pager only for a logged-in user; otherwise the pager stays
            // on the local page while the login screen opens. The edit button is hidden on the
            // remote tab either way.
            if(position==1){
                tbar_edit.setVisibility(View.GONE);
                if(BaseApplication.getLoginUserBean().isLogin()){
                    mViewPager.setCurrentItem(position);
                    mRemoteFragment.refresh();
                }else{
                    Intent gotoLogin = new Intent(BaseApplication.context(),
                            AccountInput.class);
                    startActivityForResult(gotoLogin, 1020);
                }
            }else if(position==0){
                mViewPager.setCurrentItem(position);
                mLocalFragment.refresh();
                tbar_edit.setVisibility(View.VISIBLE);
                // Returning to the local tab always leaves edit mode, which also makes the tabs
                // clickable again.
                toDefaultMode();
            }
        }
        @Override
        public void onTabReselect(int position) {

        }
    };
    private ViewPager.OnPageChangeListener mOnPageChangeListener =new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight matching the page whenever the pager moves.
            mTabLayout.setCurrentTab(position);
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };
	/**
	 * Relies on the tab bar's first child being the row that holds one view per tab; each tab
	 * view's clickable flag is set, and null children are skipped.
	 */
	private void setTabClickable(boolean clickable){
		LinearLayout tabLayout = ((LinearLayout)mTabLayout.getChildAt(0));
		for(int i=0;i<tabLayout.getChildCount();i++){
			View tabView=tabLayout.getChildAt(i);
			if(tabView!=null){
				tabView.setClickable(clickable);
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A cancelled login returns no data Intent; it reads as an empty result.
			Bundle params = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
			switch (requestCode) {
				case 1020:
					// A "result" of 1 means the login succeeded, so the remote tab is shown. Any
					// other value, including the 0 read from an empty result, restores the local
					// tab highlight; the pager never left the local page.
					int flag = params.getInt("result");
					if (flag == 1) {
						mTabLayout.setCurrentTab(1);
						mViewPager.setCurrentItem(1);
						mRemoteFragment.refresh();
					}else {
						mTabLayout.setCurrentTab(0);
						tbar_edit.setVisibility(View.VISIBLE);
					}
					break;
				case 1040:
					int result = params.getInt("result");
					// The project id comes from the "LoginParams" extra and is forwarded to the
					// upload screen, whose return under code 1050 refreshes the local list.
					long projectId = params.getLong("LoginParams");
					if (result == 1) {
						Intent intent = new Intent(BaseApplication.context(), Upload.class);
						intent.putExtra("projectId", projectId);
						startActivityForResult(intent, 1050);
					}
					break;
				case 1050:
					mLocalFragment.refresh();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back always finishes through close(false), so the caller receives result code 7001
			// with "import" set to false.
			close(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    public void close(boolean imported) {
        Intent intent = new Intent();
        intent.putExtra("import", imported);
        setResult(7001, intent);
        finish();
    }
	public void toDefaultMode() {
		setTabClickable(true);
		curMode = MODE_DEFAULT;
		tbar_edit.setText(getResources().getString(R.string.multi_select));
		mTitleBack.setText(getResources().getString(R.string.back));
		mLocalFragment.toModeDefult();
	}

	public void toEditMode() {
		setTabClickable(false);
		curMode = MODE_EDIT;
		tbar_edit.setText(getResources().getString(R.string.complete));
		mTitleBack.setText(getResources().getString(R.string.delete));
		mLocalFragment.toModeEdit();
	}
}
