/*
 * Runs a whiteboard recording over an image passed in by intent and returns the recording's guid
 * and library flag to the caller. initAll binds the toolbar. After layout it starts the whiteboard
 * core, wires EventHandler, sets recorder bounds and test mode, loads the image, and installs a
 * callback that tags the saved recording. Back stops a running recording through its dialog;
 * otherwise it closes with an empty guid. Lifecycle methods pause and resume the recorder, and the
 * initialized and FileNameUtil.enabled flags decide when setup reruns.
 */
package com.lordanor.wkb.hbtestlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.KeyEvent;

import butterknife.Bind;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.digitaltablet.BoardManager;
import com.lordanor.wkb.hbtestlib.utils.HBApi;
import com.lordanor.wkb.hbtestlib.utils.MenuUtil;
import com.lordanor.wkb.hbtestlib.utils.Receiver;
import com.lordanor.wkb.hbtestlib.utils.TestlibUtil;
import com.lordanor.wkb.hbtestlib.view.TopToolbar;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.ui6.edit.ScreenInfo;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.view.WkbWrapper;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import wkb.core2.export.Wkb;

public class HBRecording extends BaseActivity {
    public static final String WKBTAG = "com.lordanor.wkb.testlib.Recording";

    @Bind(R.id.wkbwrapper)
    WkbWrapper mWkbWrapper;

    @Bind(R.id.top_tbar)
    TopToolbar mTopToolbar;
    private com.lordanor.wkb.hbtestlib.model.HBTestInfo testInfo;
    /**
     * Guards initAll so setup runs once; onPause clears it, so after a pause the next onNewIntent
     * repeats setup with the new intent.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set from the "is_library" extra inside the deferred setup, so it is false if close runs
     * before that setup.
     */
    boolean isLibrary;

    private TopToolbar.OnBackListener onBackListener = new TopToolbar.OnBackListener() {
        @Override
        public void onBack() {
            back();
        }
    };

    private void back() {
        if (ScreenRecorder.getInstance().isRunning()) {
            ScreenRecorder.getInstance().stopWithDialog();
        } else {
            close("");
        }
    }

    private void close(String guid) {
        // Clears the static flag onResume checks, and turns test mode off before the result is
        // returned.
        FileNameUtil.enabled = false;
        ScreenRecorder.getInstance().setTestMode(false);
        Intent intent = new Intent();
        intent.putExtra("guid", guid);
        intent.putExtra("isLibrary", isLibrary);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initAll() {
        if (initialized.get()) {
            return;
        }
        initialized.set(true);
        MenuUtil.getInstance().reset();
        mTopToolbar.setParams(this);
        mTopToolbar.setOnBackListener(onBackListener);
        // Posting defers the rest until the wrapper's queue runs after layout, so the widths and
        // heights read below come from laid-out views.
        mWkbWrapper.post(new Runnable() {
            @Override
            public void run() {
                initWkbCore();
                ScreenInfo.getInstance().measure(HBRecording.this, mBaseView);
                EventHandler.getInstance().bindTopToolbar(mTopToolbar).init(HBRecording.this, mWkbWrapper);
                // The recorder bounds use the toolbar's height and the wrapper's width, so both
                // must already be laid out.
                ScreenRecorder.getInstance().setViewBounds(HBRecording.this, 0, mTopToolbar.getHeight(), mWkbWrapper.getWidth());
                ScreenRecorder.getInstance().setTestMode(true);

                Intent intent = getIntent();
                final String imgUrl = intent.getStringExtra("imagepath");
                final boolean isLocal = intent.getBooleanExtra("isLocal", false);
                if (isLocal) {
                    Wkb.addImage(Uri.parse("file://" + imgUrl), 20, 20, true);
                } else {
                    Wkb.addNetworkImage(imgUrl, 20, 20, true);
                }
                final String tlid = intent.getStringExtra("tlid");
                mTopToolbar.setTlid(tlid);
                final String money = intent.getStringExtra("money");
                final String vipday = intent.getStringExtra("vipday");

                isLibrary = intent.getBooleanExtra("is_library", false);
                final long time = intent.getLongExtra("time", 0);

                testInfo = new com.lordanor.wkb.hbtestlib.model.HBTestInfo(tlid, money, vipday, imgUrl);

                ScreenRecorder.getInstance().setCallback(new ScreenRecorder.RecordCallback() {
                    @Override
                    public void before(WeikeBean weikeBean) {
                        weikeBean.setTlid(testInfo.getTlid());
                        weikeBean.setType(HBTestInfo.STATE_4);

                        // 计算课件时长
                        long duration = Long.parseLong(weikeBean.getDuration());
                        // The duration string is parsed as milliseconds, and a non-numeric value
                        // throws NumberFormatException out of before. Under MIN (60000) or over
                        // 1800000 is out of range: 45000 gives STATE_0, and 600000 gives STATE_1.
                        if (duration < HBTestInfo.MIN || duration > 1800000L) {
                            // 录课时间不在范围， 进入状态0
                            weikeBean.setState(HBTestInfo.STATE_0);
                            // Only a library recording holds the question, as in giveup.
                            if (isLibrary) TestlibUtil.unlock(testInfo.getTlid());
                        } else {
                            // 进入状态1
                            weikeBean.setState(HBTestInfo.STATE_1);
                        }
                        weikeBean.setFee(testInfo.getMoney());
                        weikeBean.setVipday(testInfo.getVipday());
                    }

                    @Override
                    public void after(WeikeBean weikeBean) {
                        // close runs first, so the guid result is set before the title update and
                        // database write below.
                        close(weikeBean.getGuid());
                        File imageFile = new File(testInfo.getImgpath());
                        // 在标题后附加图片地址和时间
                        weikeBean.setTitle(weikeBean.getTitle() + "," + testInfo.getImgUrl() + "," + time);
                        // The stored title becomes title, image URL and time joined by commas; "T"
                        // with "x.png" and time 0 gives "T,x.png,0".
                        WeikeBeanDaoHelper.getInstance().update(weikeBean);
                        imageFile.renameTo(new File(testInfo.getImgpath()));
                    }

                    @Override
                    public void giveup() {
                        if (!isLibrary) {
                            return;
                        }
                        // Integer.valueOf throws on a non-numeric tlid before any request is made;
                        // success shows the recycle_topic text, and failure shows the error
                        // message.
                        HBApi.releaseRecord(Integer.valueOf(tlid), BaseApplication.getLoginUserBean().getHbUserId())
                                .then(o -> BaseApplication.showToast(BaseApplication.resources().getString(R.string.recycle_topic)))
                                .error(new Receiver.Error() {
                            @Override
                            public void onError(String msg) {
                                BaseApplication.showToast(msg);
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * 初始化内核
     */
    private void initWkbCore() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize covers the whole physical display, and it is passed to the core along with
        // the base view and wrapper sizes.
        display.getRealSize(size);

        // Binding to WKBTAG is paired with the unbind in onDestroy.
        Wkb.bind(WKBTAG);
        Wkb.init(BaseApplication.context(), mWkbWrapper, size.x, size.y, mBaseView.getWidth(), mBaseView.getHeight(), mWkbWrapper.getWidth(), mWkbWrapper.getHeight(), EventHandler.getInstance().getWkbMsgHandler());
        Wkb.setCanvasAspectratio(169, false);
        Wkb.onewaymovement(AppContext.isOnewayMove());
        Wkb.stylusMode(AppContext.isStylusMode());

        // 编辑状态
        Wkb.setCurActionType(100002);
        Wkb.setShowPointerWhenWriting(true, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_hbrecording;
    }

    @Override
    public void initView() {
        initAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // One catch covers both calls, so a RuntimeException is only printed; if BoardManager
            // throws, ScreenRecorder never sees the result.
            BoardManager.getInstance().onActivityResult(requestCode, resultCode, data);
            //	handle activity result
            ScreenRecorder.getInstance().onProjectionResult(this, requestCode, resultCode, data);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        isLibrary = false;
        super.onDestroy();
        Wkb.unbind(WKBTAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        initAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop both auto-pause the recorder; onResume resumes only what autoPause
        // stopped.
        ScreenRecorder.getInstance().autoPause();
        initialized.set(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After close has cleared the flag, the first resume tries initAll (its guard returns
        // early if initView already ran) and sets the flag, so later resumes skip it.
        if (!FileNameUtil.enabled) {
            initAll();
            FileNameUtil.enabled = true;
        }
        ScreenRecorder.getInstance().selectRecorder(0);
        ScreenRecorder.getInstance().cropRecording(true);
        ScreenRecorder.getInstance().resumeIfAutoPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
        ScreenRecorder.getInstance().autoPause();
    }
}
