/*
 * An activity base that hosts fragments in R.id.frg_wrapper and routes the back key through the
 * TestFragment instances it holds. The show and remove helpers post their fragment transactions to
 * a main-looper Handler, so the work runs on the main thread after the current message. Each shown
 * fragment is pushed onto the back stack under its class name, and removeFragmentNoAnimByName
 * relies on that name to pop it. Most other public methods are empty or constant-returning
 * defaults for subclasses to override. mainHandler is set to null in onDestroy, so the posting
 * helpers require an activity that is not yet destroyed.
 */
package com.lordanor.wkb.offline.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.offline.fragment.TestFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuestLibrary extends BaseActivity {
    public static final int TYPE_QUEST_LIB = 0;
    public static final int TYPE_TEST = 1;
    /**
     * Bound to the main looper, so a call from any thread queues its transaction on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onBackPressed() {
        popStack();
    }

    protected FragmentTransaction getFtByFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Arguments follow the enter, exit, popEnter, popExit order, so pressing back plays the
        // left-slide pair.
        transaction.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_right_out,
                R.anim.slide_left_in,
                R.anim.slide_left_out
        );
        return transaction;
    }

    private void popStack() {
        List<Fragment> all = getSupportFragmentManager().getFragments();
        List<Fragment> useFragment = new ArrayList<>();
        // The instanceof filter keeps only TestFragment instances, which also drops any null
        // entries in the list.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof TestFragment) {
                useFragment.add(all.get(i));
            }
        }

        // With zero TestFragments the activity finishes at once. With exactly one, that fragment
        // may consume the back press; otherwise the activity finishes.
        if (useFragment.size() <= 1) {
            if (useFragment.size() != 0) {
                TestFragment fragment = (TestFragment) useFragment.get(0);
                if (fragment != null && fragment.interceptBack()) // fragment处理了，结束
                    return;
            }
            finish();
        } else {
            // The last TestFragment in getFragments order is treated as the topmost one. If it
            // does not intercept, one back stack entry is popped.
            TestFragment fragment = (TestFragment) useFragment.get(useFragment.size() - 1);
            if (fragment.interceptBack())
                return;

            removeFragment();
        }
    }

    protected void showFragment(final Fragment fragment) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = getFtByFragment();
                // The isAdded check stops an already attached fragment from being added twice.
                // Each call still pushes a new back stack entry.
                if (!fragment.isAdded()) {
                    ft.add(R.id.frg_wrapper, fragment);
                }
                ft.show(fragment);
                // Using the class name as the entry name gives every instance of one class the
                // same entry name.
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
            }
        });
    }

    protected void showFragmentNoAnim(final Fragment fragment) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same flow as showFragment but without custom animations.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (!fragment.isAdded()) {
                    ft.add(R.id.frg_wrapper, fragment);
                }
                ft.show(fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
            }
        });
    }

    public void removeFragment() {
        // Pops one back stack entry 100 ms after the call rather than immediately.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().popBackStack();
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler = null;
    }

    protected void removeFragmentNoAnimByName(final Fragment fragment) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // POP_BACK_STACK_INCLUSIVE pops back to and including the entry named after this
                // fragment's class, removing everything pushed after it.
                getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Default answers when a subclass does not override: not connected, clsid 0, no device checks,
     * and an empty server IP.
     */
    public boolean isConnected() {
        return false;
    }

    public boolean isCheckedNoDevice() {
        return false;
    }

    public int getClsid() {
        return 0;
    }

    /**
     * Empty hook; subclasses that need this callback override it.
     */
    public void showTesting(TeachQuestion question) {
    }

    public void unCheck(List<TeachQuestion> questions) {
    }

    public void setRightTitle(String text) {
    }

    public void removeTestSort(List<TeachQuestion> sortQuestion) {
    }

    public void showTestSortFragment(List<TeachQuestion> sortQuestion) {
    }

    public void deleteComplete() {
    }


    public void sendStartMsg() {
    }

    public void showTestOnLineQuestion(String testSn, String paperName) {
    }

    public void showTestRecordQuestion(long paperid) {
    }

    public void showNoCardDialog() {
    }

    /**
     * 显示应用那个学生该张的试卷
     */
    public void showTestAnswerDetail(long paperid) {
    }

    public void showTestedPaperQuestDetail(int selectedIndex, long testId, List<TestRecord> allRecords, List<TeachQuestion> allQuestions) {
    }

    public void showTestedPaperRecord(long paperid) {
    }

    public void showTestingPaper(List<TeachQuestion> allQuestions) {
    }

    public void endTest(final long recordid) {
    }

    /*
    交卷
    */
    public void endPaperTest(final long paperid) {
    }

    public void chooseShowItem(int type) {
    }

    public void downloadSuccess(int position) {
    }

    public boolean isDeviceChecked() {
        return false;
    }

    public void deleteBatchs() {
    }

    public String getServerIp() {
        return "";
    }
}
