/*
 * Hosts the Wkb canvas together with its toolbars, menu drawer and page controls. Setup runs in
 * initAll: the toolbars get their parameters right away, and the Wkb core, FullscreenManager,
 * ScreenRecorder bounds, exercises, lesson plans and import run later in a Runnable posted to the
 * canvas wrapper. The lifecycle callbacks pause and resume ScreenRecorder and update the
 * ScreenShareManager layout based on which activity is on top. Each activity result is passed to
 * several managers in turn. Photo crop results arrive either through cropHandler messages or
 * through onPhotoCropped, and each one adds an image sized from a running count.
 */
package com.lordanor.wkb.importer;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.AppManager;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.digitaltablet.BoardManager;
import com.lordanor.wkb.guide.GuideManager;
import com.lordanor.wkb.launch.fragment.MenuFragment;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.offline.entity.TestQuestionCrop;
import com.lordanor.wkb.offline.listener.OnCloseListener;
import com.lordanor.wkb.offline.ui.InteractionRecord;
import com.lordanor.wkb.offline.utils.OfflineUtil;
import com.lordanor.wkb.offline.utils.QuestionListUtils;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.testlib.utils.UploadUtil;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.ui6.edit.ScreenInfo;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.ui6.edit.ToolbarPopupManager;
import com.lordanor.wkb.ui6.view.InteractiveToolbar;
import com.lordanor.wkb.ui6.view.LeftToolbar;
import com.lordanor.wkb.ui6.view.MovableToolbar;
import com.lordanor.wkb.ui6.view.NextPage;
import com.lordanor.wkb.ui6.view.PageScaleInfo;
import com.lordanor.wkb.ui6.view.Paginator;
import com.lordanor.wkb.ui6.view.PrePage;
import com.lordanor.wkb.ui6.view.TopToolbar;
import com.lordanor.wkb.util.ContinuousClickHandler;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.HolidayChecker;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.SwipeGestureDetector;
import com.lordanor.wkb.videorepair.VideoRepairHelper;
import com.lordanor.wkb.view.WkbWrapper;
import com.lordanor.wkb.view.spotlight.SpotLight;
import com.lordanor.wkb.vip.VipRemindHelper;

import app.crop.CropCallback;
import app.crop.CropHelper;
import app.crop.CropParams2;
import app.dialog.CustomAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.calritix.mp3player.UIMP3Player;

import wkb.core2.export.Type;
import wkb.core2.export.Wkb;
import wkb.core2.view.SuperMediaPlayer;

public class Theme6Main extends BaseActivity implements CropCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Key passed to Wkb.bind in initWkbCore and to Wkb.unbind in onDestroy; both must use the same
     * value.
     */
    public static String wkbBindKey = Theme6Main.class.getName();

    @Bind(R.id.drawer_layout)
    DrawerLayout mMenuDrawerLayout;
    @Bind(R.id.left_toolbar)
    LeftToolbar mLeftToolbar;
    @Bind(R.id.top_toolbar)
    TopToolbar mTopToolbar;
    @Bind(R.id.movable_toolbar)
    MovableToolbar mMovableToolbar;
    @Bind(R.id.paginator_toolbar)
    Paginator mPaginator;
    @Bind(R.id.paginator_prepage)
    PrePage mPrePage;
    @Bind(R.id.paginator_nextpage)
    NextPage mNextPage;
    @Bind(R.id.interactive_toolbar)
    InteractiveToolbar mInteractiveToolbar;
    @Bind(R.id.spot_light)
    SpotLight spot_light;
    @Bind(R.id.pageinfo)
    PageScaleInfo mPageScaleInfo;
    @Bind(R.id.wkbwrapper)
    WkbWrapper mWkbWrapper;

    @Bind(R.id.tv_crop_back)
    TextView tv_crop_back;
    MenuFragment menuFragment;
    private SwipeGestureDetector gestureHandler;
    /**
     * Guards initAll: it is set at the start of initAll and cleared in onPause, so initAll does
     * its work once per pause cycle at most.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private CropParams2 cropParams;
    /**
     * Index of the next image in the current crop batch. It is reset to 0 in handleIntent,
     * overwritten from handler messages and advanced by onPhotoCropped(Uri).
     */
    private int cropCount;

    /**
     * Installed on AppContext by handleIntent. Each message carries an "output" URI string and a
     * "count", and the count both sets cropCount and sizes the image, e.g. count 2 gives a 60x60
     * image. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler cropHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String output = bundle.getString("output");
            int count = bundle.getInt("count");
            cropCount = count;
            onPhotoCropped(Uri.parse(output), count);
            return false;
        }
    });

    /**
     * A "launchmodel" extra of "sharescreen" selects menu item 2; any other value, or none,
     * selects item 0. The fragment is added to nav_view only when none exists; otherwise only its
     * selection changes. The drawer is locked closed, so a swipe cannot open it, though code still
     * can.
     */
    private void setupMenu() {
        String stringExtra = getIntent().getStringExtra("launchmodel");
        int checkedIndex = 0;//record canvas
        if (stringExtra != null && "sharescreen".equals(stringExtra)) {
            checkedIndex = 2;//share screen mode
        }
        if (menuFragment == null) {
            menuFragment = MenuFragment.newInstance(1, checkedIndex);
            getSupportFragmentManager().beginTransaction().add(R.id.nav_view, menuFragment).commit();
        } else {//just update the selected menu item
            menuFragment.selectMenuItem(checkedIndex);
        }
        mMenuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private TestQuestionCrop selectedCrop;

    /**
     * Reads the exercise crop stored for the current page, since the list is indexed by page. With
     * no list, an empty list or a null entry, it returns without starting anything and leaves
     * tv_crop_back as it is.
     */
    private void openCropRecord(){
        Intent intent = new Intent(this, InteractionRecord.class);
        List<TestQuestionCrop> list = QuestionListUtils.getInstance().getList();
        if(list == null || list.size() == 0)
            return;
        int pageIndex = Wkb.getPageIndex();
        TestQuestionCrop testQuestionCrop = list.get(pageIndex);
        if(testQuestionCrop == null)
            return;
        intent.putExtra("bean",testQuestionCrop);
        intent.putExtra("clsid", 0);
        startActivityForResult(intent,65522);
        // Hides the back label while the record screen is open; the 65522 branch of
        // onActivityResult decides whether it shows again.
        tv_crop_back.setVisibility(View.GONE);
    }
    /**
     * The fragment is looked up before setupMenu so that a fragment already in nav_view is reused
     * and not added a second time.
     */
    @Override
    public void initView() {
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.nav_view);
        setupMenu();
        initPageTurn();
        initAll();
    }

    /**
     * When started from Wkzj the activity just finishes. Otherwise a dialog asks first, and its
     * logout button hides the exercise UI, resets the popups and exits the whole app.
     */
    private void close() {
        if (AppContext.isStartFromWkzj()) {
            finish();
        }else{
            CustomAlertDialog dialog = new CustomAlertDialog(Theme6Main.this)
                    .setTitle(BaseApplication.resources().getString(R.string.main_back_title))
                    .addCancel(new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.close();
                        }
                    })
                    .addBtn(1, BaseApplication.resources().getString(R.string.menu_logout), new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.close();
                            OfflineUtil.getInstance().hide();
                            if (mInteractiveToolbar != null)
                                mInteractiveToolbar.setVisibility(View.GONE);
                            ToolbarPopupManager.getInstance().resetPopups();
                            AppManager.getInstance().exitApp(Theme6Main.this);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Only swipes reported with direction 0 turn pages: a positive offset goes to the next page,
     * and zero or a negative offset goes to the previous one. For example, offset 40 calls
     * nextPage and offset -40 calls prePage.
     */
    private void initPageTurn() {
        gestureHandler = new SwipeGestureDetector();
        gestureHandler.setListener(new SwipeGestureDetector.SwipeListener() {
            @Override
            public void onSwipe(int direction, float offset) {
                if (direction == 0) {
                    if (offset > 0) {
                        Wkb.nextPage();
                    } else {
                        Wkb.prePage();
                    }
                }
            }
        });
    }

    /**
     * The listener is registered before syncData starts, so onStart and onEnd reach the
     * interactive toolbar. onEnd refreshes the toolbar's data after hiding the loading state.
     */
    private void initSync() {
        SyncUtils.getInstance().addSyncListener(new SyncUtils.OnSyncListener() {
            @Override
            public void onStart() {
                if (mInteractiveToolbar != null)
                    mInteractiveToolbar.showLoading();
            }

            @Override
            public void onEnd() {
                if (mInteractiveToolbar != null) {
                    mInteractiveToolbar.hideLoading();
                    mInteractiveToolbar.refreshData();
                }
            }
        });
        SyncUtils.getInstance().syncData(BaseApplication.context());
    }

    /**
     * Returns at once while the flag is set. The toolbar setup below runs right away, but
     * everything that reads view sizes is posted to mWkbWrapper, so it runs in a later pass of the
     * UI thread once the views have been laid out.
     */
    private void initAll() {
        if (initialized.get()) {
            return;
        }
        // The flag is set before any work, so a second call arriving during setup returns instead
        // of initializing twice.
        initialized.set(true);
        ToolbarPopupManager.getInstance().resetPopups();
        OfflineUtil.getInstance().reset();
        // One CropParams2 instance is shared by the left toolbar, the movable toolbar and
        // getCropParams.
        cropParams = new CropParams2(this);
        mTopToolbar.setParams(this);
        mLeftToolbar.init(this, cropParams);
        mMovableToolbar.setHost(this, cropParams);
        mPaginator.setParams(this);

        mWkbWrapper.post(new Runnable() {
            @Override
            public void run() {
                //----------------- 初始化Wkb ------------------//
                initWkbCore();
                THDatabaseLoader.init();
                ContinuousClickHandler.installClickListener();
                //----------------- FullScreen ------------------//
                Intent startIntent = getIntent();
                QuestionListUtils questionListUtils = QuestionListUtils.getInstance();
                // RECORD by default; the same "sharescreen" check as in setupMenu switches to
                // SHARESCREEN, so the menu selection and the mode agree.
                FullscreenManager.LaunchMode launchMode = FullscreenManager.LaunchMode.RECORD;
                String stringExtra = startIntent.getStringExtra("launchmodel");
                if (stringExtra != null && "sharescreen".equals(stringExtra)) {
                    launchMode = FullscreenManager.LaunchMode.SHARESCREEN;
                }
                // Screen measurement uses the root view and runs before FullscreenManager.init.
                ScreenInfo.getInstance().measure(Theme6Main.this,mBaseView);
                FullscreenManager fullscreenManager = FullscreenManager.getInstance();
                fullscreenManager.setLeftToolbar(mLeftToolbar);
                fullscreenManager.setTopToolbar(mTopToolbar);
                fullscreenManager.setMovableToolbar(mMovableToolbar);
                fullscreenManager.setPaginator(mPaginator);
                fullscreenManager.setPrePageAndNext(mPrePage, mNextPage);
                fullscreenManager.setDrawerLayout(mMenuDrawerLayout);
                fullscreenManager.setMenuFragment(menuFragment);
                fullscreenManager.setSpotLight(spot_light);
                fullscreenManager.setInteractiveToolbar(mInteractiveToolbar);
                fullscreenManager.setPageScaleInfo(mPageScaleInfo);
                fullscreenManager.setQuestionListUtils(questionListUtils);
                fullscreenManager.setPageTextView(tv_crop_back);
                // All setters above must come first so that init sees every toolbar, the menu
                // fragment and the page label.
                fullscreenManager.init(Theme6Main.this, mWkbWrapper, launchMode);
                //----------------- 初始化录制 ------------------//
                ScreenRecorder.getInstance().setViewBounds(Theme6Main.this, mLeftToolbar.getWidth(), mTopToolbar.getHeight(), mWkbWrapper.getWidth());
                //----------------- 初始化习题 ------------------//
                LinearLayout btnsLayout = mInteractiveToolbar.getBtnsPanel();
                // The close listener is empty, so closing the exercise panel triggers nothing in
                // this activity.
                OfflineUtil.getInstance().init(Theme6Main.this, mWkbWrapper, btnsLayout, new OnCloseListener() {
                    @Override
                    public void onClose(String type) {

                    }
                });
                //----------------- 初始化教案引用 ------------------//
                LessonUtil.getInstance().init(mWkbWrapper);
                LoginManager.reportUsage();
                // The VIP reminder is checked only on tablet-class devices.
                if(DeviceUtils.isPadDevice()){
                    VipRemindHelper.getInstance().setActivity(Theme6Main.this);
                    VipRemindHelper.getInstance().checkRemind();
                }
                GuideManager.getInstance().init(Theme6Main.this, mTopToolbar);
                GuideManager.getInstance().showForMode(launchMode);
                // Handles import data in the launch intent; onNewIntent does the same for later
                // intents.
                ImportManager.getInstance().importFromIntent(startIntent);
                initSync();
                new HolidayChecker().checkHoliday(Theme6Main.this);
                UploadUtil.getInstance().start(Theme6Main.this);
                //----------------- 视频修复 ------------------//
                VideoRepairHelper.showRepairDialog(Theme6Main.this);
            }
        });

        // Registered directly rather than inside the posted Runnable, so the label responds even
        // before the deferred setup has run.
        tv_crop_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCropRecord();
            }
        });
    }

    /**
     * Passes the display's real pixel size, the root view size and the wrapper size to Wkb.init,
     * so these views must already be measured. The key is bound before init. Result 1022 runs this
     * again. The aspect ratio is re-applied with its own current value.
     */
    private void initWkbCore() {
        Display display = getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getRealSize(pt);
        Wkb.bind(Theme6Main.wkbBindKey);
        Wkb.init(BaseApplication.context(), mWkbWrapper, pt.x, pt.y, mBaseView.getWidth(), mBaseView.getHeight(), mWkbWrapper.getWidth(), mWkbWrapper.getHeight(), FullscreenManager.getInstance().getEventHandler());
        Wkb.setCanvasAspectratio(Wkb.getCanvasAspectratio(), false);
        Wkb.setPPTStateListener(ImportManager.getInstance().getReadyStateListener());
        Wkb.onewaymovement(AppContext.isOnewayMove());
        Wkb.stylusMode(AppContext.isStylusMode());
    }

    /**
     * The swipe detector sees every touch before the views do; when it reports the event as
     * handled, the child views never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureHandler != null) {
            boolean handled = gestureHandler.handleTouchEvent(ev);
            return handled ? true : super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back is handled in priority order: leave fullscreen, then close the menu drawer, then
     * confirm stopping a running recording, and otherwise close(). Every branch returns true, so
     * the default back behaviour never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FullscreenManager.getInstance().isFullscreen()) {//全屏则切换到非全屏
                FullscreenManager.getInstance().exitZoom(mWkbWrapper);
                return true;
            }
            if (mMenuDrawerLayout.isDrawerOpen(Gravity.END)) {
                mMenuDrawerLayout.closeDrawer(Gravity.END);
                return true;
            }
            if (ScreenRecorder.getInstance().isRunning()) {
                // Recording is paused while the dialog is up. Cancel resumes it; the close button
                // cancels the recording and then goes on to close(), which may show its own
                // confirmation.
                ScreenRecorder.getInstance().autoPause();
                CustomAlertDialog dialog = new CustomAlertDialog(Theme6Main.this)
                        .setTitle(BaseApplication.resources().getString(R.string.main_back_stoprecord))
                        .addCancel(new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                                ScreenRecorder.getInstance().resumeIfAutoPaused();
                            }
                        })
                        .addBtn(1, BaseApplication.resources().getString(R.string.close), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                if (ScreenRecorder.getInstance().isRunning())
                                    ScreenRecorder.getInstance().cancelRecording();
                                dialog.close();
                                close();
                            }
                        });
                dialog.show();
                return true;
            }
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.theme6_act_main;
    }

    /**
     * setIntent comes first so that setupMenu, which reads getIntent, sees the new "launchmodel"
     * value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        setupMenu();
        ImportManager.getInstance().importFromIntent(intent);
    }

    /**
     * When the activity on top belongs to the mirage package, it returns early, so recording keeps
     * running and the initialized flag stays set. Otherwise it pauses recording, switches the
     * share layout and clears the flag so initAll can run again.
     */
    @Override
    public void onPause() {
        super.onPause();
        String pkg = AppManager.getInstance().getTopActivity().getClass().getName();
        if (pkg.startsWith("com.lordanor.wkb.mirage"))
            return;
        ScreenRecorder.getInstance().autoPause();
        ScreenShareManager.getInstance().updateCanvasLayout(true);

        initialized.set(false);
    }

    /**
     * initAll runs here only while FileNameUtil.enabled is false, and the flag is then set, so
     * later resumes skip it unless that flag is cleared elsewhere. Afterwards the recorder reloads
     * its configuration, turns cropping on and resumes if it was auto-paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!FileNameUtil.enabled) {
            initAll();
            FileNameUtil.enabled = true;
        }
        ScreenRecorder.getInstance().initRecorderFromConfig();
        ScreenRecorder.getInstance().cropRecording(true);
        ScreenRecorder.getInstance().resumeIfAutoPaused();
        // Passes true when the movable toolbar is hidden or gone, and false when it is visible.
        ScreenShareManager.getInstance().updateCanvasLayout(mMovableToolbar.getVisibility() == View.VISIBLE ? false : true);
    }

    /**
     * When an activity from the offline package is on top, recording continues with cropping
     * turned off; any other activity auto-pauses it. The share layout is switched either way.
     */
    @Override
    public void onStop() {
        super.onStop();
        String pkg = AppManager.getInstance().getTopActivity().getClass().getName();
        if (pkg.startsWith("com.lordanor.wkb.offline")) {
            ScreenRecorder.getInstance().cropRecording(false);
            ScreenRecorder.getInstance().resumeIfAutoPaused();
        } else {
            ScreenRecorder.getInstance().autoPause();
        }
        ScreenShareManager.getInstance().updateCanvasLayout(true);
    }

    /**
     * The players are hidden and the Wkb binding released before super.onDestroy, while the views
     * still exist.
     */
    @Override
    protected void onDestroy() {
        CropHelper.clearCacheFolder();
        UIMP3Player uimp3Player = Wkb.getUIMP3Player();
        if (uimp3Player != null)
            uimp3Player.hide();
        SuperMediaPlayer superMP4Player = Wkb.getSuperMP4Player();
        if (superMP4Player != null)
            superMP4Player.hideAll(true);
        Wkb.unbind(wkbBindKey);

        super.onDestroy();
    }

    @Override
    public CropParams2 getCropParams() {
        return cropParams;
    }

    /**
     * Starts a new crop batch: the count is reset and cropHandler is published through AppContext
     * before the activity launches, so results posted as messages reach this activity.
     */
    @Override
    public void handleIntent(Intent intent, int action) {
        this.cropCount = 0;
        AppContext.getInstance().setHandler(cropHandler);
        startActivityForResult(intent, action);
    }

    /**
     * The current action type is set before addImage. The image is a square whose side is count
     * times 30, so count 0 gives 0x0 and count 3 gives 90x90.
     */
    private void onPhotoCropped(Uri uri, int count) {
        Wkb.setCurActionType(400002);
        int width = count * 30;
        Wkb.addImage(uri, width, width);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Post-increment: the first crop in a batch uses count 0, the next uses 1, and so on.
        onPhotoCropped(uri, cropCount++);
    }

    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Every result goes to all five managers whatever its request code; each manager is expected
     * to pick out its own codes. A null data returns before the switch. A RuntimeException from
     * any step is caught and printed, so the steps after it are skipped for that result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            CropHelper.onActivityResult(this, requestCode, resultCode, data);
            OfflineUtil.getInstance().handleResult(requestCode, resultCode, data);
            ScreenRecorder.getInstance().onProjectionResult(this, requestCode, resultCode, data);
            ImportManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
            // The tablet picked from the top bar's tablet list (1012) is connected here.
            BoardManager.getInstance().onActivityResult(requestCode, resultCode, data);
            if (data == null)
                return;
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 1018:
                    // A negative index means nothing was picked. In PDF mode, ANIMPDF and
                    // ONLINEPDF documents jump with pptTrun2page; every other case uses trun2Page.
                    int index = bundle.getInt("result");
                    if (index > -1) {
                        if (Wkb.isPdfModel()) {
                            if (Wkb.getPdfType() == Type.ANIMPDF
                                    || Wkb.getPdfType() == Type.ONLINEPDF) {
                                Wkb.pptTrun2page(index);
                            } else {
                                Wkb.trun2Page(index);
                            }
                        } else {
                            Wkb.trun2Page(index);
                        }
                    }
                    break;
                case 1013:
                    boolean cleared = bundle.getBoolean("result");
                    int clsid = bundle.getInt("clsid");
                    break;
                case 1022:
                    // Re-runs the Wkb core setup with the current view sizes and settings.
                    initWkbCore();
                    break;
                case 65522:// 习题详情
                    // Result code 0x134 keeps the back label hidden. Any other code shows it again
                    // and stores the returned crop at the current page index, where openCropRecord
                    // will find it.
                    if (resultCode == 0x134) {
                        tv_crop_back.setVisibility(View.GONE);
                    } else {
                        tv_crop_back.setVisibility(View.VISIBLE);
                            selectedCrop = (TestQuestionCrop) data.getSerializableExtra("testQuestionCrop");
                            int pageIndex = Wkb.getPageIndex();
                            QuestionListUtils.getInstance().setList(pageIndex,selectedCrop);
                    }
                    break;
                default:
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
