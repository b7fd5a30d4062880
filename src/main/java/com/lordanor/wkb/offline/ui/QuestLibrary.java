/*
 * Hosts the test screens as four fragments built once in initFragemnt, with the main test fragment
 * shown first. The show methods hand an id or parameters to the matching fragment and then switch
 * to it through showFragment. Download, right-title and batch-delete events are passed on to the
 * main fragment. The other callbacks from BaseQuestLibrary have empty bodies and do nothing here.
 */
package com.lordanor.wkb.offline.ui;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.offline.fragment.TestAnswerDetailFragment;
import com.lordanor.wkb.offline.fragment.TestMainFragment;
import com.lordanor.wkb.offline.fragment.TestOnlineQuestionFragment;
import com.lordanor.wkb.offline.fragment.TestRecordQuestionFragment;

import java.util.List;

public class QuestLibrary extends BaseQuestLibrary {
    private static final String TAG = "QuestLibrary";

    @Override
    protected int getLayoutId() {
        return R.layout.act_test;
    }

    private TestOnlineQuestionFragment testOnlineQuestionFragment;
    private TestMainFragment testMainFragment;
    private TestAnswerDetailFragment testAnswerDetailFragment;
    private TestRecordQuestionFragment testRecordQuestionFragment;


    @Override
    public void initView() {
    	// The fragments must exist before any show or forwarding method runs, since those use the
    	// fields without null checks.
    	initFragemnt();
		showFragment(testMainFragment);
    }

   

    @Override
    public void showTestOnLineQuestion(String prevActName, String clsId){
    	// The parameters are set before showFragment, so they are in place when the fragment is
    	// displayed.
    	testOnlineQuestionFragment.setParams(prevActName, clsId);
		showFragment(testOnlineQuestionFragment);
    }
    @Override
    public void downloadSuccess(int position) {
		// The position is passed through unchanged to the main fragment's list.
		testMainFragment.downloadSuccess(position);
	}
    @Override
    public void showTestAnswerDetail(long recordId) {
    	// The record id is set first, then the detail page is shown; showTestRecordQuestion
    	// follows the same order for its fragment.
    	testAnswerDetailFragment.setRecordid(recordId);
		showFragment(testAnswerDetailFragment);
	}
    @Override
    public void showTestRecordQuestion(long recordid) {
    	testRecordQuestionFragment.setRecordId(recordid);
    	showFragment(testRecordQuestionFragment);
	}
	/**
	 * 初始化所有的fragemnt
	 */
	private void initFragemnt() {
		//初始化在线题库fragment
		testOnlineQuestionFragment=TestOnlineQuestionFragment.newInstance(0);
		//初始化开始测试fragment
		testMainFragment = TestMainFragment.newInstance(0,0);
		//初始化答案详情页
		testAnswerDetailFragment=new TestAnswerDetailFragment();
		//初始化个人记录
		testRecordQuestionFragment=new TestRecordQuestionFragment();
	}
	/**
	 *设置右边title
	 */
	@Override
	public void setRightTitle(String content) {
		// Only the main fragment carries the right-hand title text, so every update goes there
		// whichever fragment is showing.
		testMainFragment.setRightText(content);
	}
	@Override
	public void deleteBatchs() {
		testMainFragment.deleteBatchs();
	}
	@Override
	public void deleteComplete() {
		testMainFragment.deleteComplete();
	}
	@Override
	public void sendStartMsg() {
		
	}
	@Override
	public void unCheck(List<TeachQuestion> l) {
		
	}
	@Override
	public void showNoCardDialog() {
		
	}
	@Override
	public void showTestSortFragment(List<TeachQuestion> l) {
		
	}
	@Override
	public void showTesting(TeachQuestion q) {
		
	}
	@Override
	public void removeTestSort(List<TeachQuestion> l) {
		
	}
	@Override
	public void endTest(long timems) {
		
	}
	@Override
	public void showTestedPaperRecord(long recordid) {
		
	}
	@Override
	public void showTestingPaper(List<TeachQuestion> q) {
		
	}
	@Override
	public void showTestedPaperQuestDetail(int pos, long qstid,
			List<TestRecord> data, List<TeachQuestion> qstLst) {
		
	}
	@Override
	public void chooseShowItem(int which) {
		
	}
	@Override
	public void endPaperTest(long recordId) {
		
 	}



}
