/*
 * Runs a recording session for one test item: it opens the Wkb drawing core on a given image,
 * shows a toolbar, and captures the session with ScreenRecorder in test mode. initAll does the
 * setup once per showing and posts the core work until the views have sizes. When the recording is
 * saved, ScreenRecorder's callback fills the WeikeBean with the test data; the activity then
 * returns the new guid as its result and moves the image to a path built from that guid. Backing
 * out while recording stops through a dialog; otherwise the test is unlocked and an empty guid is
 * returned.
 */
package com.lordanor.wkb.testlib;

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
import com.lordanor.wkb.digitaltablet.BoardManager;
import com.lordanor.wkb.testlib.utils.MenuUtil;
import com.lordanor.wkb.testlib.utils.TestlibUtil;
import com.lordanor.wkb.testlib.view.TopToolbar;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.ui6.edit.ScreenInfo;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.view.WkbWrapper;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import wkb.core2.export.Wkb;

public class Recording extends BaseActivity{
    public static final String WKBTAG = "com.lordanor.wkb.testlib.Recording";

    @Bind(R.id.wkbwrapper)
    WkbWrapper mWkbWrapper;
    @Bind(R.id.top_tbar)
    TopToolbar mTopToolbar;

    private TestInfo testInfo;
	private AtomicBoolean initialized = new AtomicBoolean(false);
	
	private void back(){
        if(ScreenRecorder.getInstance().isRunning()){
            ScreenRecorder.getInstance().stopWithDialog();
        }else{
            TestlibUtil.unlock(testInfo.getTlid());
            close("");
        }
	}

	private void close(String guid){
        // Clears FileNameUtil.enabled and test mode before finishing, resetting the shared state
        // that onResume checks to decide whether to call initAll.
        FileNameUtil.enabled = false;
        ScreenRecorder.getInstance().setTestMode(false);
        Intent intent = new Intent();
        intent.putExtra("guid", guid);
        setResult(RESULT_OK, intent);
        finish();
    }

	@Override
    protected int getLayoutId() {
        return R.layout.act_recording;
    }

    @Override
    public void initView() {
        initAll();
    }

    private void initAll(){
		/* 防止Activity跳转两次重复初始化 */
		if(initialized.get()){
			return;
		}
		initialized.set(true);

        MenuUtil.getInstance().reset();

        mTopToolbar.setParams(this);
        mTopToolbar.setOnBackListener(onBackListener);
        // Posting waits until the wrapper has been laid out, so the sizes read by initWkbCore and
        // setViewBounds are measured values.
        mWkbWrapper.post(new Runnable() {
            @Override
            public void run() {
                initWkbCore();
                ScreenInfo.getInstance().measure(Recording.this, mBaseView);
                // The toolbar is bound before init so EventHandler can switch its button on if the
                // board is already connecting.
                EventHandler.getInstance().bindTopToolbar(mTopToolbar).init(Recording.this, mWkbWrapper);
                ScreenRecorder.getInstance().setViewBounds(Recording.this, 0, mTopToolbar.getHeight(), mWkbWrapper.getWidth());
                ScreenRecorder.getInstance().setTestMode(true);
                Intent intent = getIntent();
                String imgpath = intent.getStringExtra("imagepath");
                Wkb.addImage(Uri.parse("file://" + imgpath), 20, 20, true);
                String tlid = intent.getStringExtra("tlid");
                mTopToolbar.setTlid(tlid);
                String money = intent.getStringExtra("money");
                String vipday = intent.getStringExtra("vipday");
                testInfo = new TestInfo(tlid, money, vipday, imgpath);
                /* 保存前填写考试信息，保存后绑定图片 */
                ScreenRecorder.getInstance().setCallback(new ScreenRecorder.RecordCallback() {
                    @Override
                    public void before(WeikeBean weikeBean) {
                        weikeBean.setTlid(testInfo.getTlid());
                        weikeBean.setType(TestInfo.STATE_4);
                        // Long.parseLong throws NumberFormatException for a non-decimal duration.
                        // A value from 60000 to 1800000 inclusive gets STATE_1; any other value
                        // gets STATE_0 and releases the test lock.
                        long timelen = Long.parseLong(weikeBean.getDuration());
                        if (timelen >= TestInfo.MIN && timelen <= TestInfo.MAX) {
                            weikeBean.setState(TestInfo.STATE_1);
                        } else {
                            weikeBean.setState(TestInfo.STATE_0);
                            TestlibUtil.unlock(testInfo.getTlid());
                        }
                        weikeBean.setFee(testInfo.getMoney());
                        weikeBean.setVipday(testInfo.getVipday());
                    }

                    @Override
                    public void after(WeikeBean weikeBean) {
                        BaseApplication.showToast(BaseApplication.resources().getString(R.string.library_save_done));
                        // After close sets the result, the image is renamed. setImgpath stores the
                        // guid, so getImgpath then yields ssImagesDir + guid + ".gnp"; renameTo's
                        // false return is not checked.
                        close(weikeBean.getGuid());
                        File from = new File(testInfo.getImgpath());
                        String topic = weikeBean.getGuid();
                        testInfo.setImgpath(topic);
                        File to = new File(testInfo.getImgpath());
                        from.renameTo(to); // 捆绑图片
                    }

                    @Override
                    public void giveup() {
                    }
                });
            }
        });
    }

    private TopToolbar.OnBackListener onBackListener = new TopToolbar.OnBackListener() {
		@Override
		public void onBack() {
			back();
		}
	};
	
	private void initWkbCore() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		// Wkb.bind uses the same tag that onDestroy passes to Wkb.unbind.
		Wkb.bind(WKBTAG);
		Wkb.init(BaseApplication.context(), 
				 mWkbWrapper,
				 size.x,
				 size.y,
				 mBaseView.getWidth(),
				 mBaseView.getHeight(),
				 mWkbWrapper.getWidth(),
				 mWkbWrapper.getHeight(),
				 EventHandler.getInstance().getWkbMsgHandler());
		Wkb.setCanvasAspectratio(169, false);
		Wkb.onewaymovement(AppContext.isOnewayMove());
		Wkb.stylusMode(AppContext.isStylusMode());
		Wkb.setCurActionType(100002);
		Wkb.setShowPointerWhenWriting(true, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        try {
            BoardManager.getInstance().onActivityResult(requestCode, resultCode, data);
            // Both BoardManager and ScreenRecorder see each result. A runtime exception is only
            // printed, but one thrown by BoardManager skips the ScreenRecorder call.
            ScreenRecorder.getInstance().onProjectionResult(this, requestCode, resultCode, data);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Wkb.unbind(WKBTAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		initAll();
	}

	@Override
	public void onPause() {
		super.onPause();
		ScreenRecorder.getInstance().autoPause();
		this.initialized.set(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initAll runs here only while FileNameUtil.enabled is false, as close leaves it. The flag
		// is set right after, so later resumes only restore the recorder settings below.
		if(!FileNameUtil.enabled){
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
