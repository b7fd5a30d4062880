/*
 * Hosts the portrait whiteboard screen: it starts the drawing core once the toolbars, drawer,
 * spotlight and drawing surface are laid out, then hands those views to WhiteboardController,
 * whose handler the core reports to. Setup runs through initAll, guarded by a flag that onPause
 * clears, so onNewIntent or a first onResume can run it again. Activity results go to the crop,
 * screen-recording and import helpers, and cropped photos arrive through a handler that places
 * each image offset from the last. The back key is always consumed, and a running recording is
 * paused before asking whether to close.
 */
package com.lordanor.wkb.portrait;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.KeyEvent;

import butterknife.Bind;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.AppManager;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.launch.fragment.MenuFragment;
import com.lordanor.wkb.portrait.colors.PopupManager;
import com.lordanor.wkb.portrait.view.LeftToolbar;
import com.lordanor.wkb.portrait.view.TopToolbar;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.ui6.edit.ScreenInfo;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.ui6.view.PageScaleInfo;
import com.lordanor.wkb.util.ContinuousClickHandler;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.videorepair.VideoRepairHelper;
import com.lordanor.wkb.view.VerticalDrawerLayout;
import com.lordanor.wkb.view.WkbWrapper;
import com.lordanor.wkb.view.spotlight.SpotLight;

import app.crop.CropCallback;
import app.crop.CropHelper;
import app.crop.CropParams2;
import app.dialog.CustomAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import wkb.core2.export.Type;
import wkb.core2.export.Wkb;

public class Whiteboard extends BaseActivity implements CropCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Key that initWkbCore passes to Wkb.bind and onDestroy to Wkb.unbind; both calls use this
     * same value.
     */
    public static String whiteboardClassName = "com.lordanor.wkb.portrait.WhiteBoard";

    @Bind(R.id.drawer_layout)
    VerticalDrawerLayout mMenuDrawerLayout;
    @Bind(R.id.wkbwrapper)
    WkbWrapper mWkbWrapper;
    @Bind(R.id.top_tbar)
    TopToolbar mTopToolbar;
    @Bind(R.id.left_tbar)
    LeftToolbar mLeftToolbar;
    @Bind(R.id.spot_light)
    SpotLight spot_light;
    @Bind(R.id.pageinfo)
    PageScaleInfo mPageScaleInfo;

    MenuFragment menuFragment;
    /**
     * Set by the first initAll to block repeat setup; onPause clears it, so the next initAll after
     * a pause runs the whole setup again.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private CropParams2 cropParams;
    /**
     * Index of the next cropped photo, which sets its on-canvas offset; reset to 0 in
     * handleIntent.
     */
    private int photoIndex;

    /**
     * Receives crop results carrying the output URI string under "output" and an index under
     * "count"; it stores the index so a later onPhotoCropped(Uri) call starts from it, and returns
     * false so the Handler's own handleMessage still runs.
     */
    private Handler cropHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            String output = data.getString("output");
            int index = data.getInt("count");
            photoIndex = index;
            onPhotoCropped(Uri.parse(output), index);
            return false;
        }
    });

    /**
     * When AppContext.isStartFromWkzj() is true the activity simply finishes; otherwise a dialog
     * offers cancel or a logout button that resets popups and exits the whole app.
     */
    private void close() {
        if (AppContext.isStartFromWkzj()) {
            this.finish();
            return;
        }

        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(BaseApplication.resources().getString(R.string.main_back_title));
        dialog.addCancel(new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                dialog.close();
            }
        });
        dialog.addBtn(1, BaseApplication.resources().getString(R.string.menu_logout), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                dialog.close();
                PopupManager.getInstance().resetPopups();
                AppManager.getInstance().exitApp(Whiteboard.this);
            }
        });
        dialog.show();
    }

    private void initAll() {
        if (initialized.get()) {
            return;
        }
        initialized.set(true);

        PopupManager.getInstance().resetPopups();

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Reuses a MenuFragment already in nav_view, as after the activity is recreated, so a
        // second one is not added on top of it.
        menuFragment = (MenuFragment) supportFragmentManager.findFragmentById(R.id.nav_view);
        if (menuFragment == null) {
            menuFragment = MenuFragment.newInstance(2, 1);
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.nav_view, menuFragment)
                    .commit();
        }

        mTopToolbar.setParams(this);
        cropParams = new CropParams2(this);
        mLeftToolbar.setHost(this, cropParams);

        // Deferred with post so it runs after the views are laid out; the core and the screen
        // recorder read the widths and heights of the base view, wrapper and toolbars.
        mWkbWrapper.post(new Runnable() {
            @Override
            public void run() {
                // Starts the core before the controller is wired, handing it the controller's
                // message handler, which already exists as a field of the singleton.
                initWkbCore();

                THDatabaseLoader.init();

                ContinuousClickHandler.installClickListener();

                ScreenInfo.getInstance().measure(Whiteboard.this, mBaseView);

                // All six setters must run before setup, which dereferences the toolbars,
                // spotlight and menu fragment; the drawer is used by its listener.
                WhiteboardController ctrl = WhiteboardController.getInstance();
                ctrl.setTopToolbar(mTopToolbar);
                ctrl.setLeftToolbar(mLeftToolbar);
                ctrl.setDrawerLayout(mMenuDrawerLayout);
                ctrl.setMenuFragment(menuFragment);
                ctrl.setSpotLight(spot_light);
                ctrl.setPageScaleInfo(mPageScaleInfo);
                ctrl.setup(Whiteboard.this, mWkbWrapper);

                ScreenRecorder.getInstance().setViewBounds(Whiteboard.this, mLeftToolbar.getWidth(), mTopToolbar.getHeight(), mWkbWrapper.getWidth());

                LoginManager.reportUsage();

                Intent intent = getIntent();
                ImportManager.getInstance().importFromIntent(intent);

                VideoRepairHelper.showRepairDialog(Whiteboard.this);
            }
        });
    }

    private void initWkbCore() {
        // The core gets three sizes: the full physical display from getRealSize, the base view and
        // the drawing wrapper.
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getRealSize(size);
        Wkb.bind(whiteboardClassName);
        Wkb.init(BaseApplication.context(), mWkbWrapper, size.x, size.y, mBaseView.getWidth(), mBaseView.getHeight(), mWkbWrapper.getWidth(), mWkbWrapper.getHeight(), WhiteboardController.getInstance().getMessageHandler());
        Wkb.setCanvasAspectratio(Wkb.getCanvasAspectratio(), false);
        Wkb.setPPTStateListener(ImportManager.getInstance().getReadyStateListener());

        //设置是否是单向移动
        boolean moveWay = AppContext.isOnewayMove();
        Wkb.onewaymovement(moveWay);

        //设置是是否为手写笔模式，
        boolean stylusMode = AppContext.isStylusMode();
        Wkb.stylusMode(stylusMode);

    }

    private void onPhotoCropped(Uri uri, int index) {
        Wkb.setCurActionType(400002);
        // Offsets each image by 30 units per index on both axes, e.g. index 2 gives (60, 60), so
        // several photos cascade rather than stack.
        int delta = 30 * index;
        Wkb.addImage(uri, delta, delta);
    }

    @Override
    public CropParams2 getCropParams() {
        return cropParams;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_whiteboard;
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Restarts the offset count and registers cropHandler with AppContext before launching, so
        // the results of this request start at offset 0.
        photoIndex = 0;
        AppContext.getInstance().setHandler(cropHandler);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView() {
        initAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the crop, recorder and import helpers first, and a RuntimeException
        // from any of them or from the page switch below is only logged.
        try {
            CropHelper.onActivityResult(this, requestCode, resultCode, data);
            ScreenRecorder.getInstance().onProjectionResult(this, requestCode, resultCode, data);
            ImportManager.getInstance().onActivityResult(this, requestCode, resultCode, data);

            // The helpers above also receive null data; only the page-choice handling below needs
            // extras.
            if (data == null) {
                return;
            }

            Bundle result = data.getExtras();
            switch (requestCode) {


                case 1018://选择PDF页面
                    int selectPageIndex = result.getInt("result");
                    // A negative result means no page was chosen, so nothing turns.
                    if (selectPageIndex > -1) {
                        // Animated and online PDFs turn with the PPT page call; any other document
                        // uses the ordinary page turn.
                        if (Wkb.isPdfModel() && (Wkb.getPdfType() == Type.ANIMPDF || Wkb.getPdfType() == Type.ONLINEPDF)) {
                            Wkb.pptTrun2page(selectPageIndex);
                        } else {
                            Wkb.trun2Page(selectPageIndex);
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    protected void onDestroy() {
        // Clears the crop cache and unbinds the core under the same key bind used, before the base
        // class tears down.
        CropHelper.clearCacheFolder();

        Wkb.unbind(whiteboardClassName);
        super.onDestroy();
    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ScreenRecorder.getInstance().isRunning()) {
                // Pauses before asking; cancel resumes only a recording that autoPause paused,
                // while close stops it if still running and then runs close(), which may show its
                // own logout dialog.
                ScreenRecorder.getInstance().autoPause();

                CustomAlertDialog.ButtonClickListener closeListener = new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        if (ScreenRecorder.getInstance().isRunning()) {
                            ScreenRecorder.getInstance().cancelRecording();
                        }
                        dialog.close();
                        close();
                    }
                };
                CustomAlertDialog dialog = new CustomAlertDialog(this);
                dialog.setTitle(BaseApplication.resources().getString(R.string.main_back_stoprecord));
                dialog.addCancel(new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.close();
                        ScreenRecorder.getInstance().resumeIfAutoPaused();
                    }
                });
                dialog.addBtn(1, BaseApplication.resources().getString(R.string.close), closeListener);
                dialog.show();
            } else {
                close();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stored so the setup that initAll posts imports the new intent's file.
        setIntent(intent);
        initAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resumeIfAutoPaused in onResume, which restarts only a recording paused this
        // way.
        ScreenRecorder.getInstance().autoPause();
        initialized.set(false);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Post-increment: the first crop after handleIntent uses index 0 and offset 0, the next
        // index 1 and offset 30.
        onPhotoCropped(uri, photoIndex++);
    }

    @Override
    public void onResume() {
        super.onResume();
        // FileNameUtil.enabled is static, so only a resume while it is false runs initAll here;
        // later setups come from initView or onNewIntent.
        if (!FileNameUtil.enabled) {
            initAll();
            FileNameUtil.enabled = true;
        }
        // Reloads recorder settings before resuming any recording that was auto-paused.
        ScreenRecorder.getInstance().initRecorderFromConfig();
        ScreenRecorder.getInstance().resumeIfAutoPaused();
    }

}
