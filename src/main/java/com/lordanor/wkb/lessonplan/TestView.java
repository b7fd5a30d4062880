/*
 * A floating panel that shows a lesson file in a WebView and starts and stops a class test on it.
 * It can be dragged, and dragging its bottom-right corner resizes it. Touch handling works in
 * steps: ACTION_DOWN records the point and corner, ACTION_MOVE calls moveTo to drag or resize, and
 * ACTION_UP pulls the panel back inside the container. For a test, startTest checks its
 * preconditions and hands off to the Test child, and changeToStopState sets teststatus. stopTest
 * clears teststatus, takes the paper id from test.stop and opens TestResult, and
 * changeToStartState then restores the start bar. The panel also listens for sync events and hides
 * the test buttons while a sync runs.
 */
package com.lordanor.wkb.lessonplan;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.LessonFile;
import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.LessonFileDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.utils.OfflineUtil;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import wkb.core2.export.Wkb;

public class TestView extends LinearLayout implements SyncUtils.OnSyncListener {
    public static final String        TAG               = "#TestView";
    private LinearLayout              startbar;
    private TextView                  startTest;
    private TextView                  stopTest;
    private LinearLayout              stopbar;
    private ImageView                 closeView;
    private WebView                   webView;
    private Context                   context;
    private Test                      test;
    /**
     * True from changeToStopState until stopTest; while it is true, closing and loading are
     * refused with a toast.
     */
    private boolean                   teststatus;
    private TestingStateChangeListener testingListener;
    /**
     * mLastTouchX and mLastTouchY follow every move; mLastDownX and mLastDownY keep the
     * ACTION_DOWN point.
     */
    private float                     mLastTouchX;
    private float                     mLastTouchY;
    private float                     mLastDownX;
    private float                     mLastDownY;
    private OnCloseListener           onCloseListener;
    private LessonFile                lessonFile;
    /**
     * Corner hit by the last ACTION_DOWN: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left,
     * -1 none; only 2 resizes.
     */
    private int                       inCorner          = -1;
    /**
     * Text-zoom change carried over until its total passes 1 in either direction.
     */
    private float                     addUp             = 0;
    /**
     * Starting WebView text zoom; moveTo only ever sets zooms above it.
     */
    private int                       defaultTextZoom;
    private int                       defaultContainerWidth;
    private int                       defaultContainerHeight;

    public TestView(Context context) {
        this(context, null);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_testview, this, true);
        initView();
    }

    /**
     * Clamps the margins to [0, container size - panel size]: with a base width of 1920, a width
     * of 1000 and leftMargin 1100, the result is 920. If the panel is wider than the container,
     * the max clamp runs last and leaves a negative margin.
     */
    private void checkBorder() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        float min_x = 0;
        float min_y = 0;
        float max_x = Wkb.getBaseContainerWidth() - params.width;
        float max_y = Wkb.getBaseContainerHeight() - params.height;

        float to_x = params.leftMargin;
        float to_y = params.topMargin;

        to_x = to_x < min_x ? min_x : to_x;
        to_x = to_x > max_x ? max_x : to_x;
        to_y = to_y < min_y ? min_y : to_y;
        to_y = to_y > max_y ? max_y : to_y;
        params.leftMargin = (int) to_x;
        params.topMargin = (int) to_y;
        setLayoutParams(params);
    }

    private void exitWhenTesting() {
        BaseApplication.showToastShort(getString(R.string.testing));
    }

    private String getString(int id) {
        return BaseApplication.resources().getString(id);
    }

    /**
     * Checks 30dp squares at each corner, in the view's own coordinates, against the current
     * layout size.
     */
    private int inCorner(float x, float y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        float width = params.width;
        float height = params.height;
        float corner = ScreenUtils2.dpToPx(30.0F);
        if (x < corner && y < corner) {
            return 0;//左上角
        }
        if (width - x < corner && y < corner) {
            return 1;//右上角
        }

        if (width - x < corner && height - y < corner) {
            return 2;//右下角
        }

        if (x < corner && height - y < corner) {
            return 3;//左下角
        }
        return -1;

    }

    private void initView() {
        // For example, a 1600x900 canvas container gives a 992x720 panel, which is also the
        // smallest size moveTo allows when resizing.
        defaultContainerWidth = (int) (Wkb.getCanvasContainerWidth() * 0.62f);
        defaultContainerHeight = (int) (Wkb.getCanvasContainerHeight() * 0.8f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(defaultContainerWidth, defaultContainerHeight);
        layoutParams.leftMargin = 10;
        layoutParams.topMargin = 10;
        setLayoutParams(layoutParams);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        // Read after the settings above and kept as the floor for text zoom changes.
        defaultTextZoom = settings.getTextZoom();
        closeView = (ImageView) findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing; during a test a toast is shown instead of
                // closing.
                if (onCloseListener == null)
                    return;
                if (teststatus) {
                    exitWhenTesting();
                } else {
                    onCloseListener.onClose();
                }
            }
        });
        startbar = (LinearLayout) findViewById(R.id.starttest_wrapper);

        startTest = (TextView) findViewById(R.id.starttest);
        startTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SyncUtils.getInstance().isSyncing()) {
                    BaseApplication.showToast(R.string.syncing_cannot_test);
                    return;
                }
                startTest();
            }
        });
        stopbar = (LinearLayout) findViewById(R.id.stoptest_wrapper);
        stopTest = (TextView) findViewById(R.id.stoptest);
        stopTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTest();
            }
        });
        // The Test child gets a reference back to this panel.
        test = (Test) findViewById(R.id.testinfo);
        test.setTestView(this);
    }

    private void moveTo(float dx, float dy) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        float width = params.width;
        float height = params.height;
        if (inCorner == 2) {
            float newWidth = width;
            // A dimension of 100 or less only changes when the move grows it.
            if (width > 100 || dx > 0)
                newWidth = width + dx;

            if (height > 100 || dy > 0)
                height = height + dy;

            // A move that would leave either dimension at or below its default is ignored
            // entirely, size and zoom alike.
            if (newWidth > defaultContainerWidth && height > defaultContainerHeight) {
                params.width = (int) newWidth;
                params.height = (int) height;
                setLayoutParams(params);

                // scale the text zoom with the width change, accumulating small steps
                WebSettings settings = webView.getSettings();
                float textZoom = settings.getTextZoom();
                // Zoom follows the width ratio: from width 1000 to 1020 at zoom 100 the step is 2,
                // so 102 is set when it is above defaultTextZoom. Going back from 1020 to 1000 at
                // zoom 102 gives 100, which is not set when the default is 100. Steps within 1
                // either way are summed into addUp first.
                float targetZoom = (newWidth / width) * textZoom;
                float zoomStep = targetZoom - textZoom;

                if (zoomStep + addUp > 1 || zoomStep + addUp < -1) {
                    int narrowedTextZoom = (int) (textZoom + zoomStep + addUp);
                    if (narrowedTextZoom > defaultTextZoom)
                        settings.setTextZoom(narrowedTextZoom);
                    addUp = 0;
                } else {
                    addUp += zoomStep;
                }
            }
        } else {
            // mLastTouchX + dx equals the current x, so the margin shifts by x - mLastDownX;
            // because the view moves with the finger, the down point stays under it.
            params.leftMargin = params.leftMargin + (int) mLastTouchX + (int) dx - (int) mLastDownX;
            params.topMargin = params.topMargin + (int) mLastTouchY + (int) dy - (int) mLastDownY;
            setLayoutParams(params);
        }
    }

    private void showTestResult(long paperid) {
        Intent intent = new Intent(context, TestResult.class);
        intent.putExtra("paperid", paperid);
        intent.putExtra("clsid", OfflineUtil.getInstance().getClsid());
        context.startActivity(intent);
    }

    /**
     * Gives up quietly if a test is running or no file is loaded. It shows a tip if screen sharing
     * is off, if OfflineUtil forbids the next step, or if the class has no members. It does not
     * set teststatus itself.
     */
    private void startTest() {
        if (teststatus)
            return;
        if (lessonFile == null)
            return;
        if (!ScreenShareManager.getInstance().isSharing()) {
            BaseApplication.showToast(getString(R.string.can_be_used_after_screen_share));
            return;
        }
        if (!OfflineUtil.getInstance().canNext()) {
            OfflineUtil.getInstance().showCanotNextTips();
            return;
        }
        int clsid = OfflineUtil.getInstance().getClsid();
        List<TeachClazzMember> clazzMembers = TeachClazzMemberDaoHelper.getInstance()
                .queryByClazz(clsid);
        if (clazzMembers == null || clazzMembers.size() < 1) {
            BaseApplication.showToast(getString(R.string.no_class_member_tip));
            return;
        }
        test.start(lessonFile, clazzMembers);
    }

    private boolean testable() {
        // Without a loaded file nothing is testable; otherwise the file must have at least one VV
        // test question.
        if (lessonFile == null)
            return false;
        List<LessonQuestion> questions = QuestionUtil.getVVTestQuestions(
                lessonFile.getFileid(),
                lessonFile.getGuid());

        if (questions != null && questions.size() > 0) {
            return true;
        }
        return false;
    }

    public void changeToStartState() {
        // The listener hears the stop at once, but the bars swap and the stop button is re-enabled
        // only 800 ms later.
        if (testingListener != null)
            testingListener.onStop();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startbar.setVisibility(VISIBLE);
                stopbar.setVisibility(GONE);
                stopTest.setText(AppContext.getStringById(R.string.test_end_testing));
                stopTest.setClickable(true);
            }
        }, 800);
    }

    public void changeToStopState() {
        startbar.setVisibility(GONE);
        stopbar.setVisibility(VISIBLE);
        // The only place teststatus becomes true.
        teststatus = true;
        if (testingListener != null) {
            testingListener.onStart();
        }
    }

    public boolean getTestStatus() {
        return teststatus;
    }

    public void load(LFile lFile) {
        if (teststatus) {
            exitWhenTesting();
            return;
        }
        // The file row is looked up by the LFile's id, and the page loads from its local path.
        lessonFile = LessonFileDaoHelper.getInstance().getDataById(lFile.getId());
        String url = "file:///" + lFile.getPath();
        webView.loadUrl(url);
        boolean syncing = SyncUtils.getInstance().isSyncing();
        // The start button also needs testable() to be true, inside showTestButton.
        showTestButton(!syncing);

    }

    /**
     * Called when a sync ends, so the test buttons return.
     */
    @Override
    public void onEnd() {
        showTestButton(true);
    }

    @Override
    public void onStart() {
        // Called when a sync starts, so the test buttons are hidden.
        showTestButton(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first pointer is tracked.
        float x = event.getX(0);
        float y = event.getY(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = x;
                mLastTouchY = y;
                mLastDownX = x;
                mLastDownY = y;
                inCorner = inCorner(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                moveTo(dx, dy);
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                checkBorder();
                break;
        }
        // Consumes every event so that move and up events keep arriving after down.
        return true;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setTestingListener(TestingStateChangeListener testingListener) {
        this.testingListener = testingListener;
    }

    public void showTestButton(boolean show) {
        if (startTest == null) {
            return;
        }
        // Start is shown only when show is true and the file has test questions; stop uses
        // INVISIBLE so it keeps its space.
        startTest.setVisibility(show && testable() ? VISIBLE : GONE);

        if (stopTest == null) {
            return;
        }
        stopTest.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void stopTest() {
        if (!teststatus)
            return;
        // The button shows the record-creation text and stays unclickable until changeToStartState
        // restores it.
        stopTest.setText(AppContext.getStringById(R.string.create_question_record));
        stopTest.setClickable(false);
        // Cleared before test.stop so the flag is already off while the result opens.
        teststatus = false;
        long paperid = test.stop();
        showTestResult(paperid);
        changeToStartState();
    }
}
