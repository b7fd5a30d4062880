/*
 * Runs the main drawing screen: it hosts the Wkb canvas core, a bottom tool bar, a left drawer
 * menu, screen recording with a live timer, file imports (PDF, MP3, MP4 and server-side slide
 * decks) and a Bluetooth writing-board link. initView builds the message handlers through init,
 * then waits for layout before it starts the core and the background checks. The core reports
 * tool, step, page, size and colour changes through wkbMsgHandler, which keeps the toolbar in
 * sync. Recording runs through recordStatusChange, a small state machine over RecordStatus; a
 * timer thread reports elapsed time to recordMessageHandle. Results from child screens come back
 * through onActivityResult, keyed by request codes 1010 to 1022.
 */
package com.lordanor.wkb.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ixreno.support.bluetooth.BluetoothModule;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.AppManager;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.digitaltablet.TabletList;
import com.lordanor.wkb.digitaltablet.model.KeyValuePair;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.fragment.LeftMenuFragment;
import com.lordanor.wkb.live.LivingRtcActivity;
import com.lordanor.wkb.listener.WritingBoardEventHandler;
import com.lordanor.wkb.listener.WritingBoardListener;
import com.lordanor.wkb.utils.AuthUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.utils.FileSaveUtils;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.utils.MenuUtils;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.utils.TouchUtils;
import com.lordanor.wkb.utils.UpdateUtils;
import com.lordanor.wkb.utils.WatermarkUtils;
import com.lordanor.wkb.view.ColorIconSquare;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.MovableView;
import com.lordanor.wkb.view.WkbWrapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.calritix.alertdialog.AlertDialog;
import net.calritix.mp3player.MP3Info;
import app.math.StringUtils;

import org.apache.http.Header;
import app.crop.CropCallback;
import app.crop.CropHelper;
import app.crop.CropParams2;
import org.json.JSONObject;

import app.config.RequestSender;
import app.config.ServerConfig;

import wkb.core2.export.Constants;
import wkb.core2.export.Recorder;
import wkb.core2.export.Type;
import wkb.core2.export.Wkb;
import wkb.core2.export.WritingBoardEvent;

public class Theme1Main extends BaseActivity implements CropCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Caps automatic reconnects: together with retryTime it allows one retry after a disconnect,
     * until a successful connection resets retryTime to 0.
     */
    private static final int MAX_RECONNECTION_TIME = 1;
    /**
     * Passed unchanged to setLordaNorInterfaceUsbBle when the writing-board listener is
     * registered.
     */
    private static final int BLUETOOTH_SEARCH_TIMEOUT = 10000;
    private UpdateUtils updateUtils;
    /**
     * volatile because the timer thread reads it in its loop while the main thread writes it in
     * recordStatusChange.
     */
    private volatile RecordStatus recordStatus = RecordStatus.STOP;
    private boolean pdfModel = false;
    /**
     * Read only by updatePageInfo. With ANIMPDF the previous and next page buttons are never
     * disabled at the first or last page.
     */
    private Type pdfType = Type.IMAGEPDF;
    LeftMenuFragment mLeftMenu;
    private Recorder mRecorder;
    @Bind(R.id.drawer_layout)
    DrawerLayout mMenuDrawerLayout;
    @Bind(R.id.toolbar_leftbar)
    LinearLayout mLeftBar;
    @Bind(R.id.wkbwrapper)
    WkbWrapper mWkbWrapper;
    @Bind(R.id.toolbar_bottom_wrapper)
    MovableView tbarBottomWrapper;
    @Bind(R.id.toolbar_bottom)
    LinearLayout tbarBottom;
    @Bind(R.id.tbar_bottom_close)
    ImageView tbarBottomClose;
    @Bind(R.id.tbar_brush)
    ImageIcon mBrush;
    @Bind(R.id.tbar_eraser)
    ImageIcon mEraser;
    @Bind(R.id.tbar_shape)
    ImageIcon mShape;
    @Bind(R.id.tbar_selection)
    ImageIcon mSelection;
    @Bind(R.id.tbar_colors)
    ColorIconSquare mColors;
    @Bind(R.id.tbar_scroll)
    ImageIcon mMove;
    @Bind(R.id.tbar_cursor)
    ImageIcon mCursor;
    @Bind(R.id.tbar_more)
    ImageIcon mMore;
    @Bind(R.id.tbar_menu)
    ImageIcon mMenu;
    @Bind(R.id.record_init)
    ImageIcon mRecordInit;
    @Bind(R.id.record)
    LinearLayout mRecord;
    @Bind(R.id.record_recording)
    ImageIcon mRecording;
    @Bind(R.id.record_pause)
    ImageIcon mRecordPause;
    @Bind(R.id.record_timer)
    TextView mRecordTimer;
    @Bind(R.id.tbar_reset)
    ImageIcon mReset;
    @Bind(R.id.tbar_undo)
    ImageIcon mUndo;
    @Bind(R.id.tbar_redo)
    ImageIcon mRedo;
    @Bind(R.id.tbar_prepage)
    ImageIcon mPrePage;
    @Bind(R.id.tbar_nextpage)
    ImageIcon mNextPage;
    @Bind(R.id.tbar_writingboard)
    ImageIcon mWritingBoard;
    @Bind(R.id.tbar_pageinfo)
    LinearLayout mPageInfo;
    @Bind(R.id.tbar_totalPage)
    TextView mTotalPage;
    @Bind(R.id.tbar_curPageNum)
    TextView mCurPage;
    @Bind(R.id.tbar_bottom_sign1)
    TextView mTbarBottomSign1;
    @Bind(R.id.tbar_bottom_sign2)
    TextView mTbarBottomSign2;


    /**
     * Device picked in the tablet list, or reloaded for a retry. It is persisted only when the
     * board reports a successful connection, and checkConnectDevice reads its address.
     */
    private KeyValuePair bluetoothDevice;
    /**
     * True only between a successful-connection message and a disconnect or failure;
     * connectBleDevice disconnects first when it is true.
     */
    private boolean writingBoardModel = false;
    private WritingBoardListener mWritingBoardListener;
    private WritingBoardEventHandler mWritingBoardEventHandler;
    private String pdfPath;
    /**
     * -1 for a local PDF, or the update time returned with a slide deck; page() passes it on to
     * the thumbnail view.
     */
    private long pdfUpdateTime;
    /**
     * All three are created in init on the main thread, so their callbacks touch views on that
     * thread even when the messages come from worker threads.
     */
    private Handler recordMessageHandle, wkbMsgHandler, uploadNoticeHandle;
    private Runnable updateRecordTimerRunnable;
    /**
     * volatile so a timer thread sees a newer thread stored here and leaves its loop; this
     * identity check keeps at most one thread ticking after each restart.
     */
    private volatile Thread recordTimerThread;
    /**
     * One name per recording, shared by the .mp4 output, the cover image and the saved record, so
     * it must not change between start and save.
     */
    private String curVideoName;
    private CropParams2 mCropParams;//裁剪图像
    /**
     * Counts automatic reconnect attempts; it is compared against MAX_RECONNECTION_TIME.
     */
    private int retryTime = 0;
    private MenuUtils mMenuUtils;
    /**
     * Receives the reply to recordlog; both callbacks ignore it, so a failed log call has no
     * effect on saving.
     */
    private AsyncHttpResponseHandler recordlogHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {

        }
    };
    /**
     * Expects JSON in which success is true, data holds a base64 image and message holds a
     * version. The decoded image is saved under ssImagesDir with the version as its file name. Any
     * parse, decode or file error is swallowed, and the stored version then stays unchanged.
     */
    private AsyncHttpResponseHandler startScreenHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    String base64Image = jsonObject.getString("data");
                    String ssVersion = jsonObject.getString("message");
                    // The version string becomes a file name, so a name whose resolved path leaves
                    // ssImagesDir (for example one that starts with ../) is rejected and nothing
                    // is saved.
                    if (!isInSaveFolder(AppConfig.ssImagesDir, ssVersion)) {
                        return;
                    }
                    //转换为图片
                    byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    BitmapUtils2.saveBitmapToFile(AppContext.context(), AppConfig.ssImagesDir + ssVersion, bitmap, 100);
                    // The version is recorded only after the image was written, so
                    // checkStartScreen sends the new version on its next request.
                    AppContext.set("STARTSCREEN_VERSION", ssVersion);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {

        }
    };

    /**
     * Resolves base+name to a canonical path and accepts it only if its parent is exactly the
     * directory that base names. Example with base /d/ss/: the name v2.png gives parent /d/ss,
     * which is accepted; ../v2.png gives /d, and a/v2.png gives /d/ss/a, which are both rejected.
     */
    private static boolean isInSaveFolder(String base, String name) throws IOException {
        // Appending a dummy x before taking the parent makes base/ resolve to base itself, while a
        // base without a trailing separator resolves to its containing directory.
        File folder = new File(base + "x").getAbsoluteFile().getParentFile();
        if (folder == null) {
            return false;
        }
        File target = new File(base + name).getAbsoluteFile().getCanonicalFile();
        return folder.getCanonicalFile().equals(target.getParentFile());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.theme1_act_main;
    }

    /**
     * The drawer is locked closed, so only showMenu opens it. An existing menu fragment is reused
     * after the activity is recreated. init must run before setHandler, because it creates
     * wkbMsgHandler.
     */
    @Override
    public void initView() {
        mMenuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        FragmentManager fm = getSupportFragmentManager();
        mLeftMenu = (LeftMenuFragment) fm.findFragmentById(R.id.nav_view);
        if (mLeftMenu == null) {
            fm.beginTransaction().add(R.id.nav_view, (mLeftMenu = new LeftMenuFragment())).commit();
        }
        // Consumes every touch on the bar so taps between its buttons do not fall through to the
        // canvas below.
        tbarBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mRecorder = new Recorder();
        updateUtils = new UpdateUtils(this);
        init();
        mLeftMenu.setHandler(wkbMsgHandler);

        mCropParams = new CropParams2(this);

        // Posted so it runs after layout; initWkbCore and the positioning below need the measured
        // sizes, which are still zero during initView.
        mWkbWrapper.post(new Runnable() {
            @Override
            public void run() {
                initWkbCore();

                int height = mWkbWrapper.getHeight();
                // Passes x positions one pixel to the right of each sign view's left edge, as read
                // after layout.
                tbarBottomWrapper.setSigns(new int[]{mTbarBottomSign1.getLeft() + 1, mTbarBottomSign2.getLeft() + 1});
                tbarBottomWrapper.moveTo(10, mMenu.getTop() - 10);
                // Example: a 800 dp tall wrapper and a 48 dp menu button give 820 >= 432, so the
                // branch runs. The extra 20 dp top margin is applied only when the screen is
                // larger than 6 inches.
                if (ScreenUtils2.pxToDp(height) + 20 >= ScreenUtils2.pxToDp(mMenu.getWidth()) * 9) {//设定左侧与顶部的间距
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLeftBar.getLayoutParams();
                    double screenSizeOfDevice = ScreenUtils2.getScreenInches(Theme1Main.this);
                    if (screenSizeOfDevice > 6) {//手机不增加间隙
                        layoutParams.topMargin = ScreenUtils2.dpToPx(20);
                    }
                }

                // Created after initWkbCore because it reads the canvas container size from the
                // core; MSG_PAGE_SIZE_CHANGE later keeps that size current.
                mWritingBoardListener = new WritingBoardListener(Theme1Main.this, wkbMsgHandler);
                mWritingBoardListener.setCanvasSize(Wkb.getCanvasContainerWidth(), Wkb.getCanvasContainerHeight());
                BluetoothModule.setInterfaceUsbBle(mWritingBoardListener);//增加蓝牙回调函数
                BluetoothModule.getInstance().setLordaNorInterfaceUsbBle(mWritingBoardListener, BLUETOOTH_SEARCH_TIMEOUT);//增加蓝牙回调函数
                mWritingBoardEventHandler = new WritingBoardEventHandler(Theme1Main.this, mWkbWrapper);
                TouchUtils.canvasOnTouch();
                TouchUtils.bottomBarOnTouch(tbarBottomWrapper, tbarBottom, tbarBottomClose, mMenu.getTop());

                // These calls follow core setup in this runnable, so the step buttons and any
                // import from the launching intent act on an initialised canvas.
                updateStepBtns();
                checkPermissions();
                checkWeikeUpload();
                userinfo();
                accesslog();
                checkStartScreen();
                importFile();
                mMenuUtils = new MenuUtils();
                updateUtils.checkUpdate();
            }
        });
    }

    /**
     * Sizes the canvas, its base container and the screen buffer all from the wrapper's measured
     * width and height, routes core messages to wkbMsgHandler, then records the physical screen
     * size. The last call reapplies the core's own current aspect ratio with false. It is also run
     * again after the live room returns.
     */
    private void initWkbCore() {
        Wkb.init(AppContext.context(), mWkbWrapper, mWkbWrapper.getWidth(), mWkbWrapper.getHeight(), mWkbWrapper.getWidth(), mWkbWrapper.getHeight(), mWkbWrapper.getWidth(), mWkbWrapper.getHeight(), wkbMsgHandler);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Wkb.setScreenWidth(dm.widthPixels);
        Wkb.setScreenHeight(dm.heightPixels);
        Wkb.setCanvasAspectratio(Wkb.getCanvasAspectratio(), false);
    }

    /**
     * setIntent replaces the stored intent so importFile reads the new extras rather than the ones
     * the activity was first started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        importFile();
    }

    /**
     * Both the uri and type extras must be non-empty. PDFs are refused while recording; PDF and
     * MP3 imports are also kept through FileSaveUtils, while MP4 is imported only. Any other type
     * shows an unknown-file toast, and any exception shows an import-failed toast.
     */
    private void importFile() {
        try {
            Intent intent = getIntent();
            String uri = intent.getStringExtra("uri");
            String type = intent.getStringExtra("type");

            if (!StringUtils.isEmpty(uri) && !StringUtils.isEmpty(type)) {//有传递本地文档
                switch (type) {
                    case "application/pdf"://pdf
                        if (!mRecorder.isRecording()) {
                            importFile(type,uri,null);
                            FileSaveUtils.save(type, uri);
                        } else {
                            AppContext.showToast("录制过程中请勿导入PDF");
                        }
                        break;
                    case "audio/mpeg"://mp3
                        // An empty title makes the player fall back to the file's own name.
                        importFile(type,uri,"");
                        FileSaveUtils.save(type, uri);
                        break;
                    case "video/mp4"://video
                        importFile(type,uri,"");
                        break;
                    default:
                        AppContext.showToast("不能识别的文件");
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppContext.showToast("导入失败");
        }
    }

    private void init() {
        // Reads msgType and actionType from the message bundle and dispatches on them. It always
        // returns false.
        wkbMsgHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                int msgType = bundle.getInt("wkb.core.handler.msgType");
                int actionType = bundle.getInt("wkb.core.handler.actionType");
                switch (msgType) {
                    // For tool changes coming from the core, each case first clears the toolbar,
                    // then checks the button that matches the new action type, so the toolbar
                    // follows tools chosen outside it.
                    case Constants.MSG_ACTIONTYPE_CHANGE://工具栏按钮状态
                        switch (actionType) {
                            // Also restores the brush to the solid-pen icon and value, so a later
                            // tap on the brush selects that pen.
                            case 100002:
                                changeTbarButtons();
                                mBrush.setBackgroundId(AppContext.resources().getDrawable(R.drawable.brush_solid_pen));
                                mBrush.setChecked(true);
                                mBrush.setValue(100002);
                                mColors.setBackgroundColor(Wkb.getPenColor());
                                break;
                            case 300003:
                                changeTbarButtons();
                                break;
                            case 400001:
                                changeTbarButtons();
                                mMove.setChecked(true);
                                break;
                            case 400002:
                                changeTbarButtons();
                                mSelection.setValue(400002);
                                mSelection.setBackgroundId(AppContext.resources().getDrawable(R.drawable.main_selection));
                                mSelection.setChecked(true);
                                break;
                            // Leaves the toolbar exactly as it is.
                            case 400003:
                                break;
                            case 400004:
                                changeTbarButtons();
                                mSelection.setValue(400004);
                                mSelection.setBackgroundId(AppContext.resources().getDrawable(R.drawable.main_crop));
                                mSelection.setChecked(true);
                                break;
                            case 900001:
                                changeTbarButtons();
                                mEraser.setChecked(true);
                                break;
                            case 900003:
                                changeTbarButtons();
                                break;
                            case 3000002:
                                changeTbarButtons();
                                mCursor.setChecked(true);
                                break;
                            // Unhandled action types only refresh the colour swatch from the
                            // core's pen colour.
                            default:
                                mColors.setBackgroundColor(Wkb.getPenColor());
                                break;
                        }
                        break;
                    case Constants.MSG_ACTIONCOUNT_CHANGE://步骤按钮状态
                        updateStepBtns();
                        break;
                    case Constants.MSG_PAGE_CHANGE://页面信息
                        updatePageInfo();
                        break;
                    // Keeps the writing-board listener's canvas size equal to the core's container
                    // size, as first set in initView.
                    case Constants.MSG_PAGE_SIZE_CHANGE://画布尺寸
                        float width = Wkb.getCanvasContainerWidth();
                        float height = Wkb.getCanvasContainerHeight();
                        mWritingBoardListener.setCanvasSize(width, height);
                        break;
                    case Constants.MSG_COLOR_CHANGE://更新画笔颜色
                        mColors.setBackgroundColor(Wkb.getPenColor());
                        break;
                    case Constants.MSG_RESET:
                        pdfModel = false;
                        break;
                    // Every writing-board message closes the wait dialog opened by
                    // connectBleDevice, including the record keys and forwarded events.
                    case 20001://数位板
                        hideWaitDialog(null);
                        switch (actionType) {
                            // Persists the connected device so a later disconnect can retry it,
                            // and resets the retry count.
                            case 0:
                                writingBoardModel = true;
                                mWritingBoard.setBackgroundId(AppContext.resources().getDrawable(R.drawable.bth_on));
                                if (bluetoothDevice != null) {
                                    AppContext.saveBleDeviceInfo(bluetoothDevice);
                                }
                                retryTime = 0;
                                AppContext.showToast("数位板：已连接");
                                break;
                            case 1:
                                writingBoardModel = false;
                                AppContext.showToast("数位板：连接失败");
                                break;
                            // With MAX_RECONNECTION_TIME 1, the first disconnect retries
                            // (retryTime 0 becomes 1). A second disconnect without a successful
                            // connection in between does not retry.
                            case 3:
                                writingBoardModel = false;
                                mWritingBoard.setBackgroundId(AppContext.resources().getDrawable(R.drawable.bth_off));
                                AppContext.showToast("数位板：未连接");
                                if (retryTime < MAX_RECONNECTION_TIME) {
                                    retryConnectBleDevice();
                                }
                                break;
                            case 4:
                                writingBoardModel = false;
                                AppContext.showToast("数位板：无效的地址");
                                break;
                            case 5:
                                writingBoardModel = false;
                                AppContext.showToast("请打开蓝牙");
                                break;
                            // These two action types let the tablet start recording or toggle
                            // pause, through the same paths as the toolbar buttons.
                            case 911:
                                record();
                                break;
                            case 912:
                                record2pause();
                                break;
                            // Any other action type is passed on to WritingBoardEventHandler.
                            default:
                                mWritingBoardEventHandler.handleEvent(actionType);
                                break;
                        }
                        break;
                    // Action 1001 from the left menu closes the drawer; other actions are ignored.
                    case 50121001://左侧菜单
                        switch (actionType) {
                            case 1001:
                                mMenuDrawerLayout.closeDrawer(Gravity.START);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Runs on its own thread, started on each START and CONTINUE. While RECORDING and while it
        // is the current timer thread it posts the elapsed time every 700 ms. Then it posts one last
        // message with isRunning false. Each message gets its own bundle.
        updateRecordTimerRunnable = new Runnable() {
            public void run() {
                while (Thread.currentThread() == recordTimerThread && recordStatus == RecordStatus.RECORDING) {
                    Message msg = recordMessageHandle.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRunning", true);
                    String timer = StringUtils.formatTime(mRecorder.getDuration());
                    bundle.putString("timer", timer);
                    msg.setData(bundle);
                    recordMessageHandle.sendMessage(msg);
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                // Posted once on exit so the blinking indicator is left visible when recording
                // pauses or stops.
                Message msg = recordMessageHandle.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRunning", false);
                msg.setData(bundle);
                recordMessageHandle.sendMessage(msg);
            }
        };
        // On each tick it flips the indicator's visibility, giving a blink about every 700 ms, and
        // shows the elapsed time. The null check covers ticks that arrive after views were
        // cleared.
        recordMessageHandle = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                boolean isRunning = bundle.getBoolean("isRunning");
                String timer = bundle.getString("timer");
                if (mRecording != null && mRecordTimer != null) {
                    if (isRunning) {
                        if (mRecording.getVisibility() == View.VISIBLE) {
                            mRecording.setVisibility(View.INVISIBLE);
                        } else {
                            mRecording.setVisibility(View.VISIBLE);
                        }
                        mRecordTimer.setText(timer);
                    } else {
                        mRecording.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        // Attaches the upload notice to both the menu button and the left menu before showing it;
        // checkWeikeUpload and saveRecord trigger the notice.
        uploadNoticeHandle = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MenuUtils.addUploadNoticeView(mMenu);
                MenuUtils.addUploadNoticeView(mLeftMenu);
                MenuUtils.showUploadNotice();
                return false;
            }
        });
    }

    /**
     * Starts only from STOP; taps in any other state are ignored by recordStatusChange.
     */
    @OnClick(R.id.record_init)
    public void record() {
        recordStatusChange(RecordButtons.START);
    }

    /**
     * Pauses first so the recording does not grow while the user chooses to save, continue or
     * discard. Save and discard both require the PAUSE state reached here.
     */
    @OnClick(R.id.record)
    public void record2dialog() {
        recordStatusChange(RecordButtons.PAUSE);
        new AlertDialog(this).setTitle("结束录制 ?").addBtn("保存", new AlertDialog.BtnOnClickListener() {
            @Override
            public void onClick(AlertDialog alertDialog) {
                recordStatusChange(RecordButtons.SAVE);
                alertDialog.close();
            }
        }).addBtn(3, "继续", new AlertDialog.BtnOnClickListener() {
            @Override
            public void onClick(AlertDialog alertDialog) {
                recordStatusChange(RecordButtons.CONTINUE);
                alertDialog.close();
            }
        }).addBtn(3, "放弃", new AlertDialog.BtnOnClickListener() {
            @Override
            public void onClick(AlertDialog alertDialog) {
                recordStatusChange(RecordButtons.CANCEL);
                alertDialog.close();
            }
        }).show();
    }

    @OnClick(R.id.record_pause)
    public void record2pause() {
        if (recordStatus == RecordStatus.PAUSE) {
            recordStatusChange(RecordButtons.CONTINUE);
        } else {
            recordStatusChange(RecordButtons.PAUSE);
        }
    }

    /**
     * Brings back the start button and the project menu and re-enables the drawer menu.
     */
    private void record2Init() {
        mRecordInit.setVisibility(View.VISIBLE);
        mRecord.setVisibility(View.GONE);
        mRecordPause.setVisibility(View.GONE);
        mMenu.setDisabled(false);
        mReset.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the reset button and disables the menu button, so neither the project menu nor the
     * drawer can open while recording.
     */
    private void record2Recording() {
        mRecordInit.setVisibility(View.GONE);
        mRecording.setVisibility(View.VISIBLE);
        mRecordTimer.setVisibility(View.VISIBLE);
        mRecord.setVisibility(View.VISIBLE);
        mRecordPause.setVisibility(View.VISIBLE);
        mMenu.setDisabled(true);
        mReset.setVisibility(View.GONE);
    }

    /**
     * Allowed moves: START takes STOP to RECORDING; PAUSE takes RECORDING to PAUSE; CONTINUE takes
     * PAUSE to RECORDING; SAVE and CANCEL take PAUSE to STOP. Requests from any other state do
     * nothing. The state changes only when the recorder helper returns true.
     */
    private void recordStatusChange(RecordButtons recordButtons) {
        switch (recordButtons) {
            case START://开始录制
                if (recordStatus == RecordStatus.STOP) {
                    if (startRecord()) {
                        recordStatus = RecordStatus.RECORDING;
                        record2Recording();
                        // A new timer thread each time; the previous one exits once it is no
                        // longer the current timer thread.
                        recordTimerThread = new Thread(updateRecordTimerRunnable);
                        recordTimerThread.start();
                    }
                }
                break;
            case PAUSE://暂停,继续,结束弹出提示框
                if (recordStatus == RecordStatus.RECORDING) {
                    if (pauseRecord()) {
                        recordStatus = RecordStatus.PAUSE;
                    }
                }
                break;
            case CONTINUE://继续
                if (recordStatus == RecordStatus.PAUSE) {
                    if (continueRecord()) {
                        recordStatus = RecordStatus.RECORDING;
                        recordTimerThread = new Thread(updateRecordTimerRunnable);
                        recordTimerThread.start();
                    }
                }
                break;
            case SAVE://结束,保存文件
                // Resumes the recorder first, so stop runs on an unpaused recorder. Setting STOP
                // right after makes the new timer thread leave its loop and post its final
                // message.
                if (recordStatus == RecordStatus.PAUSE) {
                    recordStatusChange(RecordButtons.CONTINUE);
                    recordStatus = RecordStatus.STOP;
                    showWaitDialog();
                    autoStopRecord();
                    record2Init();
                }
                break;
            case CANCEL://结束,不保存文件
                if (recordStatus == RecordStatus.PAUSE) {
                    recordStatusChange(RecordButtons.CONTINUE);
                    recordStatus = RecordStatus.STOP;
                    showWaitDialog();
                    autoStopWithoutSave();
                    record2Init();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always returns true. The output is wkbDir plus a fresh file name plus .mp4, with a watermark
     * sized to the base view's width.
     */
    private boolean startRecord() {
        curVideoName = StringUtils.createFileName();
        mRecorder.start(Wkb.getCanvasBaseContainer(), AppConfig.wkbDir + curVideoName + ".mp4", WatermarkUtils.getWatermark(mBaseView.getWidth()));
        return true;
    }

    /**
     * Returns false when the recorder is already paused, which leaves recordStatus unchanged.
     */
    private boolean pauseRecord() {
        boolean result = true;
        if (mRecorder.isPause()) {
            result = false;
        } else {
            mRecorder.pause(true);
            mRecordPause.setBackgroundId(AppContext.resources().getDrawable(R.drawable.record_paused));
        }
        return result;
    }

    /**
     * Returns false unless the recorder is paused; otherwise it unpauses and restores the pause
     * icon.
     */
    private boolean continueRecord() {
        boolean result = false;
        if (mRecorder.isPause()) {
            mRecorder.pause(false);
            mRecordPause.setBackgroundId(AppContext.resources().getDrawable(R.drawable.record_pause));
            result = true;
        }
        return result;
    }

    /**
     * Captures a 400x300 cover from the drawing cache before stopping and saves it at quality 50
     * as curVideoName.gnp; a write failure is only logged. The duration is read before stop. The
     * title dialog ignores the back key, so it can close only through a save with a non-empty
     * title.
     */
    private boolean autoStopRecord() {
        Bitmap cover = BitmapUtils2.scaleBitmapToSize(Wkb.openDrawingCache(), 400, 300);
        try {
            BitmapUtils2.saveBitmapToFile(AppContext.context(), AppConfig.imagesDir + curVideoName + ".gnp", cover, 50);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        Wkb.closeDrawingCache();
        final long duration = mRecorder.getDuration();
        mRecorder.stop();
        AlertDialog alertDialog = new AlertDialog(this).addInput("请输入微课标题", 32).addBtn("保存", new AlertDialog.BtnOnClickListener() {
            @Override
            public void onClick(AlertDialog alertDialog) {
                if (saveRecord(alertDialog.getText(), duration)) {
                    alertDialog.close();
                    hideWaitDialog("已保存");
                }
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        alertDialog.show();

        return true;
    }

    /**
     * Stops the recorder and closes the wait dialog with an empty message; no record is written.
     */
    private boolean autoStopWithoutSave() {
        mRecorder.stop();
        hideWaitDialog("");
        return true;
    }

    /**
     * An empty title shows a toast and returns false, which keeps the title dialog open. Otherwise
     * it stores a record with a random GUID, the recording's file name and cover, the formatted
     * duration, a fixed file size of 2 and the upload flag "0", then shows the upload notice and
     * sends the log.
     */
    private boolean saveRecord(String title, long duration) {
        boolean result = true;
        if (StringUtils.isEmpty(title)) {
            result = false;
            AppContext.showToast(AppContext.resources().getString(R.string.main_save_title_2));
        } else {
            WeikeBean weikeBean = new WeikeBean();
            String strDurt = StringUtils.formatTime(duration);
            weikeBean.setGuid(UUID.randomUUID().toString());
            weikeBean.setTitle(title);
            weikeBean.setFile_name(curVideoName);
            weikeBean.setDuration(strDurt);
            weikeBean.setFile_size(2L);
            weikeBean.setCreate_date(StringUtils.formatNow("yyyy-MM-dd HH:mm"));
            weikeBean.setThumbnail(curVideoName + ".gnp");
            weikeBean.setIsUploaded("0");
            WeikeBeanDaoHelper.getInstance().addData(weikeBean);
            MenuUtils.showUploadNotice();
            recordlog(title);
        }
        return result;
    }

    /**
     * Tool buttons share one pattern: disabled buttons ignore taps; the first tap clears the
     * others, checks this one and sets the core's action type from the button's value; a tap on
     * the already-checked button opens its settings.
     */
    @OnClick(R.id.tbar_brush)
    public void chooseBrush() {
        if (!mBrush.isDisabled()) {
            if (!mBrush.isChecked()) {
                changeTbarButtons();
                mBrush.setChecked(true);
                Wkb.setCurActionType(mBrush.getValue());
                MenuUtils.updateTbarColors(mColors);
            } else {
                MenuUtils.showBrushSettings(this, mBrush, mColors);
            }
        }
    }

    @OnClick(R.id.tbar_eraser)
    public void chooseEraser() {
        if (!mEraser.isDisabled()) {
            if (!mEraser.isChecked()) {
                changeTbarButtons();
                mEraser.setChecked(true);
                Wkb.setCurActionType(mEraser.getValue());
            } else {
                MenuUtils.showEraserSettings(this, mEraser);
            }
        }
    }

    @OnClick(R.id.tbar_shape)
    public void chooseShape() {
        if (!mShape.isDisabled()) {
            if (!mShape.isChecked()) {
                changeTbarButtons();
                mShape.setChecked(true);
                Wkb.setCurActionType(mShape.getValue());
                MenuUtils.updateTbarColors(mColors);
            } else {
                MenuUtils.showShapeSettings(this, mShape, mColors);
            }
        }
    }

    /**
     * The button's value is 400002 or 400004, as set by wkbMsgHandler. A checked tap at 400002
     * opens the settings. A checked tap at any other value, for example 400004, resets it to
     * 400002 and selects that mode instead.
     */
    @OnClick(R.id.tbar_selection)
    public void selection() {
        if (!mSelection.isDisabled()) {
            if (!mSelection.isChecked()) {
                changeTbarButtons();
                btnsSelectionReset();
                mSelection.setChecked(true);
                Wkb.setCurActionType(mSelection.getValue());
            } else {
                if (mSelection.getValue() == 400002) {
                    MenuUtils.showSelectionSettings(this, mSelection);
                } else {
                    btnsSelectionReset();
                    mSelection.setChecked(true);
                    Wkb.setCurActionType(mSelection.getValue());
                }
            }
        }
    }

    /**
     * Restores the selection button to value 400002 and its matching icon; changeTbarButtons also
     * calls it, so every tool switch leaves selection at this default.
     */
    private void btnsSelectionReset() {
        mSelection.setValue(400002);
        mSelection.setBackgroundId(AppContext.resources().getDrawable(R.drawable.main_selection));
    }

    @OnClick(R.id.tbar_colors)
    public void chooseColor() {
        MenuUtils.showColors(this, mColors);
    }

    /**
     * Unlike the other tools, a second tap does nothing, because move has no settings.
     */
    @OnClick(R.id.tbar_scroll)
    public void move() {
        if (!mMove.isDisabled()) {
            if (!mMove.isChecked()) {
                changeTbarButtons();
                mMove.setChecked(true);
                Wkb.setCurActionType(mMove.getValue());
            }
        }
    }

    /**
     * Sets action type 3000002 directly rather than the button's value; a second tap opens the
     * cursor type chooser.
     */
    @OnClick(R.id.tbar_cursor)
    public void showCursor() {
        if (!mCursor.isDisabled()) {
            if (mCursor.isChecked()) {
                MenuUtils.showCursorType(this, mCursor);
            } else {
                changeTbarButtons();
                Wkb.setCurActionType(3000002);
                mCursor.setChecked(true);
            }
        }
    }

    @OnClick(R.id.tbar_more)
    public void more() {
        if (!mMore.isDisabled()) {
            mMenuUtils.showMoreMenu(this, mMore, mCropParams);
        }
    }

    @OnClick(R.id.tbar_reset)
    public void project() {
        if (!mReset.isDisabled()) {
            mMenuUtils.showProjectMenu(this, mReset);
        }
    }

    /**
     * Updates the step buttons right away instead of waiting for the core's count-change message.
     */
    @OnClick(R.id.tbar_undo)
    public void undo() {
        if (!mUndo.isDisabled()) {
            Wkb.preStep();
            updateStepBtns();
        }
    }

    @OnClick(R.id.tbar_redo)
    public void redo() {
        if (!mRedo.isDisabled()) {
            Wkb.nextStep();
            updateStepBtns();
        }
    }

    @OnClick(R.id.tbar_prepage)
    public void prePage() {
        if (!mPrePage.isDisabled()) {
            Wkb.prePage();
        }
    }

    @OnClick(R.id.tbar_nextpage)
    public void nextPage() {
        if (!mNextPage.isDisabled()) {
            Wkb.nextPage();
        }
    }

    /**
     * The result comes back under request code 1012 and leads to connectBleDevice or
     * checkConnectDevice.
     */
    @OnClick(R.id.tbar_writingboard)
    public void writingBoard() {
        Intent intent = new Intent(this, TabletList.class);
        startActivityForResult(intent, 1012);
    }

    /**
     * In PDF mode it opens thumbnails for pdfPath at the current page; otherwise it opens page
     * settings.
     */
    @OnClick(R.id.tbar_pageinfo)
    public void page() {
        if (Wkb.isPdfModel()) {
            MenuUtils.showThumb(this, pdfPath, Wkb.getPageIndex(), pdfUpdateTime, 0);
        } else {
            MenuUtils.showPageSettings(this, mPageInfo);
        }
    }

    @OnClick(R.id.tbar_menu)
    public void showMenu() {
        if (!mMenu.isDisabled()) {
            mMenuDrawerLayout.openDrawer(Gravity.START);
            mLeftMenu.onOpenMenu();
        }
    }

    private void disconnectDevice() {
        BluetoothModule.getInstance().disConnectBle();
        mWritingBoard.setBackgroundId(AppContext.resources().getDrawable(R.drawable.bth_off));
        writingBoardModel = false;
    }

    /**
     * Drops any current connection before it connects. The name and address are kept so the
     * success message can persist them, and that message also hides the wait dialog.
     */
    private void connectBleDevice(String name, String mac) {
        showWaitDialog("正在连接设备");
        if (writingBoardModel) {
            disconnectDevice();
        }
        bluetoothDevice = new KeyValuePair(name, mac);
        BluetoothModule.getInstance().createBluetoothGattCustom(AppContext.context(), mac);
    }

    /**
     * Uses the device saved on the last successful connection; with none saved, no retry is made
     * and retryTime stays the same.
     */
    private void retryConnectBleDevice() {
        bluetoothDevice = AppContext.getBleDeviceInfo();
        if (bluetoothDevice != null) {
            retryTime++;
            AppContext.showToast("正在尝试重新连接设备");
            BluetoothModule.getInstance().createBluetoothGattCustom(AppContext.context(), bluetoothDevice.getValue());
        }
    }

    /**
     * If the chosen device is no longer connected, it marks the board off and sends the core a
     * writing-board event built from 10 and zeros.
     */
    private void checkConnectDevice() {
        if (!BluetoothModule.getInstance().isConnDevice(AppContext.context(), bluetoothDevice.getValue())) {
            mWritingBoard.setBackgroundId(AppContext.resources().getDrawable(R.drawable.bth_off));
            writingBoardModel = false;
            Wkb.onWritingBoardTouchEvent(new WritingBoardEvent(10, 0f, 0f, 0));
        }
    }

    /**
     * Unchecks every tool button and resets selection to its default; callers then check the one
     * tool they want.
     */
    private void changeTbarButtons() {
        mBrush.setChecked(false);
        mEraser.setChecked(false);
        mShape.setChecked(false);
        btnsSelectionReset();
        mSelection.setChecked(false);
        mMove.setChecked(false);
        mCursor.setChecked(false);
    }

    /**
     * Index -1 means there is nothing to undo. Example with 5 actions: index 2 enables both
     * buttons; index 4 disables redo; index -1 with 0 actions disables both, since -1 equals 0 -
     * 1.
     */
    private void updateStepBtns() {
        int curActionIndex = Wkb.getActionIndex();
        long totalAction = Wkb.getCurActionSize();
        if (curActionIndex == -1) {
            mUndo.setDisabled(true);
        } else {
            mUndo.setDisabled(false);
        }
        if (curActionIndex == totalAction - 1) {
            mRedo.setDisabled(true);
        }
        if (curActionIndex < totalAction - 1) {
            mRedo.setDisabled(false);
        }
    }

    /**
     * Shows 1-based page numbers. Previous is disabled only on page 1 of an image PDF and enabled
     * above page 1; otherwise it keeps its state. Next is disabled only on the last page of an
     * image PDF. Example: index 0 of 5 in an image PDF gives previous off and next on.
     */
    private void updatePageInfo() {
        int curPageNum = Wkb.getPageIndex() + 1;
        int totalPage = Wkb.getTotalPages();
        mCurPage.setText(curPageNum + "");
        mTotalPage.setText(totalPage + "");
        if (curPageNum == 1 && Wkb.isPdfModel() && pdfType != Type.ANIMPDF) {
            mPrePage.setDisabled(true);
        }
        if (curPageNum > 1) {
            mPrePage.setDisabled(false);
        }
        if (curPageNum == totalPage && Wkb.isPdfModel() && pdfType != Type.ANIMPDF) {
            mNextPage.setDisabled(true);
        } else {
            mNextPage.setDisabled(false);
        }
    }

    /**
     * Imports a local file as a page-image PDF and refreshes the page counter.
     */
    private void toPdfModel(File pdfFile) throws Exception {
        pdfModel = true;
        pdfType = Type.IMAGEPDF;
        Wkb.importPdf(pdfFile, false);
        updatePageInfo();
    }

    /**
     * resid must parse as a long; otherwise the exception reaches importFile's catch and shows the
     * import-failed toast. The deck is loaded from the current server with the user's token.
     */
    private void toPdfModel(String resid) {
        pdfModel = true;
        pdfType = Type.ANIMPDF;
        Wkb.importPdf(Long.parseLong(resid), ServerConfig.getCurrentBaseUrl(), AppContext.getToken());
        updatePageInfo();
    }

    /**
     * pdfPath is set for every type, before the existence check. Slide decks skip the file check
     * because path holds an id. Unknown types map to -1 and import nothing.
     */
    private void importFile(String type, String path,String title) {
        pdfPath = path;
        File file = new File(path);
        if("video/animppt".equals(type) || file.exists()) {
            int typeIndex = -1;
            try {
                switch (type) {
                    case "audio/mpeg":
                        typeIndex = 0;
                        break;
                    case "application/pdf":
                        typeIndex = 1;
                        break;
                    case "video/animppt":
                        typeIndex = 3;
                        break;
                    case "video/mp4"://video
                        typeIndex = 2;
                        break;
                }
                switch (typeIndex) {
                    case 0://mp3
                        // An empty or null title falls back to the file name.
                        String mp3Name = StringUtils.isEmpty(title) ? file.getName() : title;
                        List<MP3Info> mp3List = new ArrayList<>();
                        mp3List.add(new MP3Info(mp3Name, "", path));
                        Wkb.showMP3Player(mp3List, AppContext.isMediaAutoplay());
                        break;
                    case 1://pdf
                        toPdfModel(file);
                        break;
                    case 2://video
                        boolean videoModel = AppContext.getVideoModel() == 1;
                        int importResult = Wkb.importVideo(path, videoModel, AppContext.isMediaAutoplay());
                        // Result 0 shows that only MP4 is supported and 1 shows that each page
                        // holds one video; other results import silently.
                        switch (importResult) {
                            case 0:
                                AppContext.showToast("仅支持导入MP4格式视频");
                                break;
                            case 1:
                                AppContext.showToast("每页只能导入一个视频");
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        toPdfModel(path);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppContext.showToast("导入失败");
            }
        }else{
            AppContext.showToast("文件不存在");
        }
    }

    /**
     * The crop helper sees every result first. The request codes below are handled only when data
     * is non-null, and only RuntimeException is caught and logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            CropHelper.onActivityResult(this, requestCode, resultCode, data);
            if (data != null) {
                Bundle bundle = data.getExtras();
                switch (requestCode) {
                    // Result code 1017 marks a slide deck, passed by id with its update time; any
                    // other result is a local PDF path with pdfUpdateTime -1.
                    case 1010:
                        if (resultCode == 1017) {
                            String pptId = bundle.getString("result");
                            pdfUpdateTime = bundle.getLong("updateTime");
                            importFile("video/animppt",pptId,null);
                        } else {
                            String pdfpath = bundle.getString("result");
                            pdfUpdateTime = -1;
                            importFile("application/pdf",pdfpath,null);
                        }
                        break;
                    case 1011:
                        long audioId = bundle.getLong("result");
                        AudioBean audioBean = AudioBeanDaoHelper.getInstance().getDataById(audioId);
                        // Audio files are found by their GUID under audioDir with the .3pm
                        // extension.
                        String path = AppConfig.audioDir + audioBean.getGuid() + ".3pm";
                        importFile("audio/mpeg",path,audioBean.getTitle());
                        break;
                    case 1012:
                        if(bundle.getBoolean("result")){
                            String name = bundle.getString("name");
                            String mac = bundle.getString("mac");
                            connectBleDevice(name,mac);
                        }else{
                            checkConnectDevice();
                        }
                        break;
                    // Only the first selected media item is imported.
                    case 1014:
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if(selectList.size()>0){
                            importFile("video/mp4",selectList.get(0).getPath(),"");
                        }
                        break;
                    case 1018:
                        // A page of -1 or less is ignored; slide decks turn pages with
                        // pptTrun2page, everything else with trun2Page.
                        int page = bundle.getInt("result");
                        if(page>-1){
                            if (Wkb.isPdfModel() && Wkb.getPdfType() == Type.ANIMPDF) {
                                Wkb.pptTrun2page(page);
                            } else {
                                Wkb.trun2Page(page);
                            }
                        }

                        break;
                    case 1019:
                        // A non-zero result opens the live room; duration arrives as a string and
                        // is parsed, so a non-numeric value throws and is caught below.
                        int liveResult = bundle.getInt("result");
                        if(liveResult != 0){
                            Intent intent = new Intent(this, LivingRtcActivity.class);
                            intent.putExtra("groupid", bundle.getString("groupId"));
                            intent.putExtra("liveid", String.valueOf(bundle.getInt("lcid")));
                            intent.putExtra("starttime", bundle.getString("startTime"));
                            intent.putExtra("title", bundle.getString("title"));
                            intent.putExtra("duration", Integer.parseInt(bundle.getString("duration")));
                            startActivityForResult(intent, 1022);
                        }
                        break;
                    case 1022:
                        // Reinitialises the canvas core after the live room; only reached when data is
                        // non-null.
                        initWkbCore();
                        break;
                }
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
    }

    private void accesslog() {
        AuthUtils.accesslog();
    }

    /**
     * Offered only when the network is up: the user can either clear the stored login or open the
     * login screen.
     */
    private void userLogin() {
        if (NetworkUtils.isNetworkConnected(this)) {
            new AlertDialog(this).setTitle("登录已过期, 登陆后使用会员功能").addCancel("知道了", new AlertDialog.BtnOnClickListener() {
                @Override
                public void onClick(AlertDialog alertDialog) {
                    AuthUtils.clearUserInfo();
                    alertDialog.close();
                }
            }).addBtn("重新登陆", new AlertDialog.BtnOnClickListener() {
                @Override
                public void onClick(AlertDialog alertDialog) {
                    Intent intent = new Intent(Theme1Main.this, Login.class);
                    startActivity(intent);
                    alertDialog.close();
                }
            }).show();
        }
    }

    /**
     * Runs 1000 ms later on the main thread, and only when userOtherInfo is above 0; reply code
     * 101 leads to userLogin.
     */
    private void userinfo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AuthUtils.userOtherInfo() > 0) {
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            int code = bundle.getInt("code");
                            switch (code) {
                                case 101://登录失效
                                    userLogin();
                                    break;
                            }
                            return false;
                        }
                    });
                    AuthUtils.getUserInfo(handler);
                }
            }
        }, 1000);
    }

    /**
     * The worker thread only posts one message; the notice views are changed on the main thread by
     * uploadNoticeHandle.
     */
    private void checkWeikeUpload() {
        new Thread() {
            @Override
            public void run() {
                Message msg = uploadNoticeHandle.obtainMessage();
                uploadNoticeHandle.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Sends device serial, MAC, app version, screen size as WIDTHxHEIGHT and user fields, with the
     * title as memo; recordlogHandler ignores the reply.
     */
    private void recordlog(String memo) {
        LoginUserBean loginUserBean = AppContext.getLoginUserBean();
        RequestSender.sendRecordInfo(AppContext.getInstance().getDeviceSn(), AppContext.getInstance().getMacAddress(), AppContext.getInstance().getAppVersion(true), Wkb.getScreenWidth() + "x" + Wkb.getScreenHeight(), loginUserBean.getUserid(), loginUserBean.getUsertitle(), loginUserBean.getUsername(), recordlogHandler, memo);
    }

    /**
     * Sends the stored start-screen version, "10" when none has been stored, so the server can
     * answer with a newer image.
     */
    private void checkStartScreen() {
        RequestSender.checkStartScreen(AppContext.get("STARTSCREEN_VERSION", "10"), startScreenHandler);
    }

    /**
     * Clears cropped-image cache files before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        CropHelper.clearCacheFolder();
        super.onDestroy();
    }

    /**
     * Switches the core to action 300001 to add the cropped image, then to 400002, so the tool
     * left active is the default selection value.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        Wkb.setCurActionType(300001);
        Wkb.addImage(uri);
        Wkb.setCurActionType(400002);
    }

    @Override
    public CropParams2 getCropParams() {
        return mCropParams;
    }

    @Override
    public void onCompressed(Uri uri) {
        //图片裁剪完成，这里是已经压缩过的图片
    }

    @Override
    public void onCancel() {
        //取消裁剪
    }

    @Override
    public void onFailed(String message) {
        //裁剪失败

    }

    /**
     * Receives the cropped image's URI string under "output" and adds it to the canvas.
     */
    private Handler mCropHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String uri = message.getData().getString("output");
            onPhotoCropped(Uri.parse(uri));
            return false;
        }
    });

    /**
     * Registers mCropHandler before the crop screen starts, so its result can reach
     * onPhotoCropped.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        //设置接收裁剪结果的Handler
        AppContext.getInstance().setHandler(mCropHandler);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Back always returns true: it closes an open drawer, or else asks for confirmation before
     * exiting the app. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuDrawerLayout.isDrawerOpen(Gravity.START)) {
                mMenuDrawerLayout.closeDrawer(Gravity.START);
            } else {
                new AlertDialog(this).setTitle(
                        AppContext.resources().getString(
                                R.string.main_back_title))
                        .addCancel()
                        .addBtn(1,
                                AppContext.resources().getString(R.string.close),
                                new AlertDialog.BtnOnClickListener() {
                                    @Override
                                    public void onClick(AlertDialog alertDialog) {
                                        alertDialog.close();
                                        AppManager.getInstance()
                                                .exitApp(Theme1Main.this);
                                    }
                                }).show();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // Runtime permission requests are made only on API 23 and above; older versions grant them
        // at install.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionHelper.requestPermissions(this, mPermissionGrant, PermissionHelper.PERMISSIONS);
        }
    }

    /**
     * Android6.0权限适配
     */
    private PermissionHelper.PermissionCallback mPermissionGrant = new PermissionHelper.PermissionCallback() {
        // Granting needs no follow-up here.
        @Override
        public void onPermissionGranted(int requestCode) {
        }
    };

    /**
     * Android6.0权限申请接口
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * RECORDING and PAUSE keep the toolbar in recording layout; STOP is the only state that allows
     * START.
     */
    private enum RecordStatus {
        RECORDING, PAUSE, STOP
    }

    /**
     * Requests passed to recordStatusChange; whether one takes effect depends on the current
     * RecordStatus.
     */
    private enum RecordButtons {
        START, PAUSE, CONTINUE, SAVE, CANCEL
    }
}
