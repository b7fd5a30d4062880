/*
 * Process-wide helper that puts a lesson view and a test view onto the whiteboard wrapper. It
 * finds them again by the tags "#LessonView" and "#TestView". init must be called with the wrapper
 * before anything else. The getters create a missing view but do not attach it, and importLesson
 * and showTest attach it. showTest also registers a screen-share listener that shows or hides the
 * test button while the test view is on the board. That listener is removed by closeAll or when
 * the test view closes.
 */
package com.lordanor.wkb.lessonplan;

import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.lordanor.wkb.db.dao.LessonPlanDaoHelper;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.view.WkbWrapper;

public class LessonUtil {
    private WkbWrapper wkbWrapper;
    private TestingStateChangeListener testingListener;

    /**
     * 将 View 添加到白板中
     */
    private void addViewToWhiteBoard(View view) {
        // Skips a view that already has a parent, so repeated imports reuse the attached view
        // instead of adding it twice.
        if (wkbWrapper == null || view.getParent() != null) {
            return;
        }
        wkbWrapper.addView(view);
    }

    /**
     * The holder class builds the instance on the first getInstance call, and the JVM makes that
     * one-time class setup thread-safe.
     */
    private static class LessonUtilUtilHolder {
        private final static LessonUtil INSTANCE = new LessonUtil();
    }

    /**
     * 获取 LessonUtil 实例
     */
    public final static LessonUtil getInstance() {
        return LessonUtilUtilHolder.INSTANCE;
    }

    private LessonUtil() {
    }

    /**
     * 关闭所有 LessonView/TestView
     */
    public void closeAll() {
        if (wkbWrapper == null) {
            return;
        }
        // Both views are removed by tag. The listener is removed too, so screen-share events stop
        // reaching the test view.
        wkbWrapper.removeView(wkbWrapper.findViewWithTag("#LessonView"));
        wkbWrapper.removeView(wkbWrapper.findViewWithTag("#TestView"));
        ScreenShareManager.getInstance().removeListener(screenshareListener);
    }

    /**
     * 从 LessonView 中获取 LiId
     */
    public long getLessonIdInWhiteBoard() {
        // Returns 0 when there is no wrapper, no attached lesson view or no stored id. For
        // example, after importLesson loads a plan whose lppid is 42, this returns 42.
        long id = 0;
        LessonView lessonView = getLessonView();
        if (lessonView != null) {
            Object redId = lessonView.getTag(R.id.tag_lesson_id);
            if (redId != null) {
                id = (long) redId;
            }
        }
        return id;
    }

    /**
     * 获取 LessonView 对象
     */
    public LessonView getLessonView() {
        if (wkbWrapper == null) {
            return null;
        }
        // A view found by tag is reused. Otherwise a new, unattached view is built, with its tag
        // set so later lookups find it once it is added.
        LessonView lv = (LessonView) wkbWrapper.findViewWithTag("#LessonView");
        if (lv == null) {
            lv = new LessonView(wkbWrapper.getContext());

            /**
             * 关闭 LessonView 监听器
             */
            lv.setOnCloseListener(new OnCloseListener() {
                @Override
                public void onClose() {
                    // Looks up by tag at close time, so whichever lesson view is then attached is
                    // removed.
                    wkbWrapper.removeView(wkbWrapper.findViewWithTag("#LessonView"));
                }
            });

            lv.setTag("#LessonView");
        }
        return lv;
    }

    /**
     * 获取 TestView 对象
     */
    public TestView getTestView() {
        TestView tv = (TestView) wkbWrapper.findViewWithTag("#TestView");
        if (tv == null) {
            tv = new TestView(wkbWrapper.getContext());

            /**
             * 关闭 TestView 监听器
             */
            tv.setOnCloseListener(new OnCloseListener() {
                @Override
                public void onClose() {
                    wkbWrapper.removeView(wkbWrapper.findViewWithTag("#TestView"));
                    ScreenShareManager.getInstance().removeListener(screenshareListener);
                }
            });

            tv.setTag("#TestView");
            // The testing listener is applied only when the view is created. A later
            // setTestingListener call does not reach a test view that already exists.
            tv.setTestingListener(testingListener);
        }
        return tv;
    }

    /**
     * 导入备课文件
     */
    public void importLesson(long lessonId) {
        LessonView lesson = getLessonView();
        addViewToWhiteBoard(lesson);
        if (lesson == null) {
            return;
        }

        // The plan id is stored as a Long under tag_lesson_id, which getLessonIdInWhiteBoard reads
        // back.
        LessonPlan lp = LessonPlanDaoHelper.getInstance().getDataById(lessonId);
        lesson.showLesson(lp);
        lesson.setTag(R.id.tag_lesson_id, Long.valueOf(lp.getLppid()));
    }

    public void init(WkbWrapper wkbWrapper) {
        this.wkbWrapper = wkbWrapper;
    }

    public void setTestingListener(TestingStateChangeListener testingListener) {
        this.testingListener = testingListener;
    }

    /**
     * 导入随堂测试
     */
    public void showTest(LFile file) {
        TestView tv = getTestView();
        addViewToWhiteBoard(tv);
        tv.load(file);

        // Test-button visibility now follows screen-share start and stop while the test is shown.
        ScreenShareManager.getInstance().addListener(screenshareListener);
    }

    /**
     * 监听屏幕分享状态
     */
    private ScreenShareManager.ShareStateListener screenshareListener = new ScreenShareManager.ShareStateListener() {
        @Override
        public void onStart() {
            TestView tv = (TestView) wkbWrapper.findViewWithTag("#TestView");
            if (tv != null) {
                tv.showTestButton(true);
            }
        }

        @Override
        public void onStop() {
            TestView tv = (TestView) wkbWrapper.findViewWithTag("#TestView");
            if (tv != null) {
                tv.showTestButton(false);
            }
        }
    };

    public void updateLocation() {
        // Only an attached lesson view is updated, and no new one is created here.
        LessonView lessonView = ((LessonView) wkbWrapper.findViewWithTag("#LessonView"));
        if (lessonView != null) {
            lessonView.updateLocation();
        }
    }
}
