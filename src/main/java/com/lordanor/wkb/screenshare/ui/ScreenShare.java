/*
 * Runs the screen-sharing dialog: it sizes its window to the device, lets the user pick a class
 * and streaming options, starts a camera scan through the ScreenShareManager singleton, and then
 * shows the connection progress that manager reports. init hands the manager the scanner view and
 * a Handler; the handler reads a code and a text from each message's Bundle, and
 * updateConnectState switches the visible panel on that code. The settings, scan and connect
 * panels are switched by visibility rather than replaced. The exits in this code go through close,
 * which returns to the caller whether sharing started and which class was chosen.
 */
package com.lordanor.wkb.screenshare.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.remote.HostPinger;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.ui.HelpDetail;
import com.lordanor.wkb.ui6.edit.ScreenInfo;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.ShareHelper;
import com.lordanor.wkb.util.VipDialogs;
import com.lordanor.wkb.view.RadioGroup;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.AnimationLoader;
import app.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

public class ScreenShare extends BaseActivity {

    @Bind(R.id.scanbtn)
    ImageView scanbtn;

    @Bind(R.id.tbar)
    TitleBar mTbar;

    @Bind(R.id.settingsview)
    LinearLayout mSettingsView;

    @Bind(R.id.scanview)
    FrameLayout mScanView;

    @Bind(R.id.zxingview)
    ZXingView mZXingView;

    @Bind(R.id.connectview)
    LinearLayout mConnectView;

    @Bind(R.id.screenshare_help)
    FrameLayout mHelp;

    @Bind(R.id.screenshare_help_dialog)
    LinearLayout mHelpDialog;

    //未连接
    @Bind(R.id.addresserror)
    LinearLayout mAddressError;      //提示用户扫描


    @Bind(R.id.addresserror_tips)
    TextView mAddressErrorTips;      //提示信息

    @Bind(R.id.addresserror_rescan)
    TextView mResacn;                //重新扫描


    @Bind(R.id.addresslist)
    LinearLayout mAddressList;       //连接列表区域

    @Bind(R.id.conn_notice)
    TextView mConnTips;              //连接提示

    @Bind(R.id.address)
    TextView mAddress;               //地址

    @Bind(R.id.disconnect)
    TextView mDisconnect;            //断开连接

    @Bind(R.id.rescan2)
    TextView mRescan2;               //连接无反应，重新扫描

    @Bind(R.id.wifiname)
    TextView mWifiName;               //wifi 名称

    @Bind(R.id.wifiname2)
    TextView mWifiName2;               //wifi 名称

    /**
     * The three option groups exist only after initSettings has run; scan reads their checked
     * indexes, so it relies on the settings panel having been built.
     */
    private RadioGroup pictureQualityGroup;
    private RadioGroup pictureSizeGroup;
    private RadioGroup audioGroup;

    private LinearLayout clazzInfoLayout;   //班级区域
    private TextView clazzNameView;         //显示班级名称
    private ImageView clazzMoreView;
    private LinearLayout clazzNameWrapper;   //dropdown区域
    private LinearLayout clazzListLayout;    //班级列表区域

    /**
     * Parallel arrays from the launching intent, where clazzNames[i] labels clazzIds[i]. clazzId
     * stays -1 when no classes were passed, and close reports that -1.
     */
    private int[] clazzIds;
    private String[] clazzNames;
    private int clazzId = -1;
    /**
     * Shared by all three option groups; when a group reports a click on one of its VIP items, the
     * VIP dialog is shown.
     */
    private RadioGroup.VipItemOnClickListener vipItemClickListener = new RadioGroup.VipItemOnClickListener() {
        @Override
        public void onClick() {
            VipDialogs.showVipDialog(ScreenShare.this);
        }
    };

    /**
     * Measures the layout with the wrap-content values and returns its measured height; the class
     * dropdown uses this to put its bottom edge above the class name before the list has been laid
     * out.
     */
    private int measureHeight(LinearLayout layout){
        layout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return layout.getMeasuredHeight();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_screenshare;
    }

    @Override
    public void initView() {
        // 设置窗口尺寸
        Point size = ScreenUtil2.getSize(this);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // Screens over 7 inches get a window of 80% by 78% of the screen, so 1920x1200 gives
        // 1536x936. Smaller screens get the full screen size and are pinned to the left. lp is
        // read again below for the base view size and for the dropdown offset, so it must hold the
        // final size.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (ScreenUtils2.getScreenInches(this) > 7) {
            lp.width = (int) (screenWidth * 0.80);   //宽度设置为屏幕的0.8
            lp.height = (int) (screenHeight * 0.78);  //高度设置为屏幕的0.78
        } else {
            lp.width = screenWidth;   //宽度设置为屏幕宽度
            lp.height = screenHeight;  //高度设置为屏幕高度
            getWindow().setGravity(Gravity.LEFT);
        }

        getWindow().setAttributes(lp);

        AnimationSet animationSet = AnimationLoader
                .loadAnimation(BaseApplication.context(), R.anim.modal_in);
        mBaseView.startAnimation(animationSet);


        //平板和手机区别显示
        if (ScreenUtils2.getScreenInches(this) <= 7) {
            //保证小图标的尺寸
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scanbtn.getLayoutParams();
            layoutParams.width = ScreenUtils2.dpToPx(80f);
            layoutParams.height = ScreenUtils2.dpToPx(80f);
            scanbtn.setLayoutParams(layoutParams);


            // On phones the two left images share one params object of 136 by 66 dp, so both end
            // up the same size.
            ImageView left1 = (ImageView) findViewById(R.id.screenshare_left_1);
            ImageView left2 = (ImageView) findViewById(R.id.screenshare_left_2);
            LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) left1.getLayoutParams();
            leftParams.width = ScreenUtils2.dpToPx(136f);
            leftParams.height = ScreenUtils2.dpToPx(66f);
            left1.setLayoutParams(leftParams);
            left2.setLayoutParams(leftParams);
        }

        // The class-item listeners below capture loginUserBean; its user id is part of the stored
        // default-class keys, so each user keeps a separate choice.
        final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();

        final Intent intent = getIntent();
        clazzIds = intent.getIntArrayExtra("clsid");
        clazzNames = intent.getStringArrayExtra("clsname");
        intent.getStringArrayExtra("clslogo");

        // The class picker appears only when at least one class id was passed. clazzNames is read
        // with the same indexes, so it has to be at least as long as clazzIds.
        if(clazzIds != null && clazzIds.length > 0){
            clazzInfoLayout = (LinearLayout) findViewById(R.id.clazz_info);
            clazzNameView = (TextView)findViewById(R.id.clazz_name);
            clazzMoreView = (ImageView) findViewById(R.id.clazz_more);
            clazzListLayout = (LinearLayout)findViewById(R.id.clazzlist);

            clazzInfoLayout.setVisibility(View.VISIBLE);

            // A stored default takes precedence, and its id and name are used as stored. With no
            // stored default the first class is chosen and saved, so the next opening starts from
            // it.
            int defaultClazzId = BaseApplication.get("DEFAULT_CLAZZ_ID_" + loginUserBean.getUserid(), -1);
            if(defaultClazzId != -1){
                clazzId = defaultClazzId;
                String defaultClazzName = BaseApplication.get("DEFAULT_CLAZZ_NAME_" + loginUserBean.getUserid(), "");
                clazzNameView.setText(defaultClazzName);
            }else{
                clazzId = clazzIds[0];
                clazzNameView.setText(clazzNames[0]);
                BaseApplication.set("DEFAULT_CLAZZ_ID_" + loginUserBean.getUserid(), clazzIds[0]);
                BaseApplication.set("DEFAULT_CLAZZ_NAME_" + loginUserBean.getUserid(), clazzNames[0]);
            }

            // With one class there is nothing to choose, so the arrow is hidden and neither the
            // list items nor the wrapper listener are created.
            if(clazzIds.length == 1)
                clazzMoreView.setVisibility(View.GONE);
            else{
                for(int i = 0; i < clazzIds.length; i++){
                    final TextView item = new TextView(clazzListLayout.getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ScreenUtils2.dpToPx(182f),ScreenUtils2.dpToPx(30f));
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    params.topMargin = 1;
                    item.setPadding(10,4,10,4);
                    item.setLayoutParams(params);
                    item.setBackgroundColor(getResources().getColor(R.color.white));
                    item.setText(clazzNames[i]);
                    // The tag stores the loop index as a string for the listener to read back:
                    // clicking the third item parses "2" and reads clazzIds[2] and clazzNames[2].
                    item.setTag("" + i);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clazzId = clazzIds[Integer.parseInt((String) item.getTag())];
                            String clazzName = clazzNames[Integer.parseInt((String) item.getTag())];
                            clazzNameView.setText(clazzName);
                            clazzListLayout.setVisibility(View.GONE);
                            //记住所选班级为默认班级
                            BaseApplication.set("DEFAULT_CLAZZ_ID_" + loginUserBean.getUserid(), clazzId);
                            BaseApplication.set("DEFAULT_CLAZZ_NAME_" + loginUserBean.getUserid(), clazzName);
                        }
                    });

                    clazzListLayout.addView(item);
                }

                clazzNameWrapper = (LinearLayout) findViewById(R.id.clazz_name_wrapper);
                clazzNameWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clazzIds.length<2)
                            return;
                        clazzListLayout.setVisibility(View.VISIBLE);
                        int[] location = new int[2];
                        clazzNameView.getLocationInWindow(location);

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) clazzListLayout.getLayoutParams();

                        // Places the list just above the class name. Left is the name's window x
                        // minus 6 dp. Top is its window y, minus the list's measured height, minus
                        // 13 dp, minus half the gap between the screen height and the window
                        // height; for a 1200 px screen and a 936 px window that last term is 132
                        // px.
                        params.leftMargin = location[0] - ScreenUtils2.dpToPx(6f);
                        params.topMargin = location[1] - measureHeight(clazzListLayout) - ScreenUtils2.dpToPx(13f)
                                - (Wkb.getScreenHeight() - lp.height) / 2;
                        clazzListLayout.setLayoutParams(params);
                    }
                });
            }
        }

        // Any touch on the help overlay hides it and is consumed.
        mHelp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHelp.setVisibility(View.GONE);
                return true;
            }
        });

        // The dialog consumes every touch it receives, so taps on the dialog itself are not passed
        // on.
        mHelpDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The base view gets the same size as the window computed above.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp.width, lp.height);
        mBaseView.setLayoutParams(params);

        // initTbar and init run last, after the window and the class picker are set up. init
        // registers with the manager and then chooses between the sharing panel and the settings
        // panel.
        initTbar();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1030 is handled. A result other than RESULT_OK first closes the
        // activity with result false. In both cases the manager then receives the result code and
        // intent, and any exception it throws is printed and dropped.
        if (requestCode == 1030) {
            try {
                if (resultCode != RESULT_OK) {
                    close(false);
                    ScreenShareManager.getInstance().onProjectionGranted(resultCode, intent);
                } else {
                    ScreenShareManager.getInstance().onProjectionGranted(resultCode, intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is released before the activity's own teardown runs.
        ScreenShareManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through close so the caller still gets a result and a class id; returning true
        // stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop releases the camera, so a scan view shown again scans again.
        if (mScanView != null && mScanView.getVisibility() == View.VISIBLE)
            ScreenShareManager.getInstance().startScanner();
    }

    @Override
    protected void onStop() {
        ScreenShareManager.getInstance().resumeScanner();
        super.onStop();
    }

    /**
     * Opens the help overlay and sizes its dialog to 62% by 70% of the settings panel, so a
     * 1000x600 panel gives 620x420. If the panel has not been laid out, both sizes are 0. The
     * three option listeners are set again on each call and replace the earlier ones.
     */
    @OnClick(R.id.copylink)
    public void copyLink() {
        mHelp.setVisibility(View.VISIBLE);
        int width = (int) (mSettingsView.getWidth() * 0.62);
        int height = (int) (mSettingsView.getHeight() * 0.7);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;
        mHelpDialog.setLayoutParams(lp);

        LinearLayout shareQq = (LinearLayout) findViewById(R.id.share_qq);
        shareQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share targets get the same fixed logo image, download page, title string
                // and tip string.
                ShareHelper.shareToQQ(
                        ScreenShare.this,
                        "https://static1.app.example/web/sitestatic/images/hdjx_sharelogo.png",
                        "https://www.app.example/service/product/downloadshare",
                        getString(R.string.hanwei_intraction),
                        getString(R.string.hanwei_intraction_tip));
            }
        });

        LinearLayout shareWechat = (LinearLayout) findViewById(R.id.share_wechat);
        shareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareToWechat(
                        ScreenShare.this,
                        "https://static1.app.example/web/sitestatic/images/hdjx_sharelogo.png",
                        "https://www.app.example/service/product/downloadshare",
                        getString(R.string.hanwei_intraction),
                        getString(R.string.hanwei_intraction_tip));
            }
        });

        LinearLayout copyLink = (LinearLayout) findViewById(R.id.copy_link);
        copyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the download page address on the clipboard through the text-only clipboard
                // API, then confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("https://www.app.example/service/product/downloadshare");
                BaseApplication.showToast(getString(R.string.copyed));
            }
        });
    }

    @OnClick(R.id.disconnect)
    public void disconnect() {
        // Stops the share in the manager, then closes with result false.
        ScreenShareManager.getInstance().stopShare();
        close(false);
    }

    @OnClick(R.id.scanbtn)
    public void scan() {
        // Settings are saved only after camera permission is granted, so a denied request leaves
        // the stored choices and the screen unchanged. The checked indexes go under the same keys
        // that initSettings reads.
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int phase) {
                //保存设置项
                BaseApplication.set("SHARE_PICTURE_QUALITY", pictureQualityGroup.getChecked());
                BaseApplication.set("SHARE_PICTURE_SIZE", pictureSizeGroup.getChecked());
                BaseApplication.set("SHARE_AUDIO", audioGroup.getChecked());
                startScan();
            }
        }, PermissionHelper.CAMERA);
    }

    @OnClick(R.id.addresserror_rescan)
    public void rescan() {
        // After camera permission is granted, this leaves the error panel for the scanner: it
        // hides the connect panel and its parts, shows the scan view and restarts scanning.
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int phase) {
                mConnectView.setVisibility(View.GONE);
                mRescan2.setVisibility(View.GONE);
                mAddressList.setVisibility(View.GONE);
                mAddressError.setVisibility(View.GONE);
                mScanView.setVisibility(View.VISIBLE);
                ScreenShareManager.getInstance().startScanner();
            }
        }, PermissionHelper.CAMERA);
    }


    @OnClick(R.id.rescan2)
    public void rescan2() {
        // Does the same panel switch as rescan, but asks for the location permission instead of
        // the camera one.
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int phase) {
                mConnectView.setVisibility(View.GONE);
                mRescan2.setVisibility(View.GONE);
                mAddressList.setVisibility(View.GONE);
                mAddressError.setVisibility(View.GONE);
                mScanView.setVisibility(View.VISIBLE);
                ScreenShareManager.getInstance().startScanner();
            }
        }, PermissionHelper.LOCATION);
    }

    /**
     * Starts from a common state (settings and scan hidden, connect panel and address list shown,
     * error block hidden) and then adjusts it for each code. Codes that are not in the switch keep
     * that common state.
     */
    private void updateConnectState(int code, String msg) {
        mSettingsView.setVisibility(View.GONE);
        mScanView.setVisibility(View.GONE);
        mConnectView.setVisibility(View.VISIBLE);
        mAddressList.setVisibility(View.VISIBLE);
        mAddressError.setVisibility(View.GONE);

        switch (code) {
            // These codes replace the address list with the error block and show the message text
            // from the manager.
            case 10010:
            case 10011:
            case 10015:
                mAddressList.setVisibility(View.GONE);
                mScanView.setVisibility(View.GONE);
                mAddressError.setVisibility(View.VISIBLE);
                mAddressErrorTips.setText(msg);
                break;
            // Shows the error block like the codes above. If the device is not on Wi-Fi, only a
            // not-connected note is added. On Wi-Fi the network details are shown at once, and the
            // manager's addresses are pinged in the background, with failures reported through
            // pingHandler.
            case 10014:
                mAddressList.setVisibility(View.GONE);
                mScanView.setVisibility(View.GONE);
                mAddressError.setVisibility(View.VISIBLE);
                mAddressErrorTips.setText(msg);
                //提示wifi名称
                if(NetworkUtils.getNetworkType(this) != ConnectivityManager.TYPE_WIFI) {
                    mWifiName2.setText(R.string.wifi_not_connected);
                } else {
                    showWifiInfo("");
                    // 执行异步ping
                    HostPinger.pingAllAsync(ScreenShareManager.getInstance().getAddresses(), pingHandler);
                }
                break;

            // The connecting state shows the server address; the connected state shows the session
            // key.
            case 10012:
                mConnTips.setText(R.string.screen_share_connecting);
                mAddress.setText(ScreenShareManager.getInstance().getServerAddress());
                break;
            case 11001:
                mConnTips.setText(R.string.screen_share_connected);
                mAddress.setText(ScreenShareManager.getInstance().getSessionKey());
                break;
            // Both of these codes keep the connect panel open but replace the disconnect button
            // with the rescan button.
            case 21002:
                mConnTips.setText(R.string.screen_share_data_send_fail);
                mDisconnect.setVisibility(View.GONE);
                mRescan2.setVisibility(View.VISIBLE);
                break;
            case 21003:
                mConnTips.setText(R.string.exit_screen_share);
                mDisconnect.setVisibility(View.GONE);
                mRescan2.setVisibility(View.VISIBLE);
                break;
            // Shows the sharing text and the session key, then closes with result true, so the
            // caller learns that sharing started.
            case 21001:
                mConnTips.setText(R.string.screen_sharing);
                mDisconnect.setVisibility(View.VISIBLE);
                mAddress.setText(ScreenShareManager.getInstance().getSessionKey());
                close(true);
                break;
        }
    }

    /**
     * Fills the current-network format string with the Wi-Fi SSID, the local IP and the manager's
     * token followed by append, and renders the result as HTML. When mWifiName2 is null, a toast
     * is shown instead.
     */
    private void showWifiInfo(String append) {
        if(mWifiName2 == null) {
            BaseApplication.showToast(getString(R.string.unable_to_ping));
        } else {
            String htmlFormat = getString(R.string.current_wifi_is);
            String html = String.format(htmlFormat
                    , NetworkUtils.getWifiSsid(this)
                    , NetworkUtils.getLocalIp(this)
                    , ScreenShareManager.getInstance().getToken() + append);
            mWifiName2.setText(Html.fromHtml(html));
        }
    }

    /**
     * Only a message whose what is -1 changes the screen: the ping-failed text is added after the
     * token. Returning false lets the Handler run its own handleMessage as well.
     */
    private Handler pingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message.what == -1) {
                showWifiInfo(getString(R.string.ping_failed));
            }
            return false;
        }
    });

    /**
     * Used when the manager reports a running share. It skips the settings panel and shows the
     * connect panel with the sharing text, the disconnect button and the session key.
     */
    private void showSharingState() {
        mSettingsView.setVisibility(View.GONE);
        mScanView.setVisibility(View.GONE);
        mConnectView.setVisibility(View.VISIBLE);
        mAddressError.setVisibility(View.GONE);
        mConnTips.setText(R.string.is_sharing_screen);
        mAddressList.setVisibility(View.VISIBLE);
        mDisconnect.setVisibility(View.VISIBLE);
        mAddress.setText(ScreenShareManager.getInstance().getSessionKey());
    }

    /**
     * Unlike rescan, this leaves mRescan2 and the address list untouched.
     */
    private void startScan() {
        mConnectView.setVisibility(View.GONE);
        mAddressError.setVisibility(View.GONE);
        mScanView.setVisibility(View.VISIBLE);
        ScreenShareManager.getInstance().startScanner();
    }

    /**
     * Sets result code 1013 with the result flag and the selected class id (-1 when none was
     * passed), then finishes. The close button, the back key, disconnect, a declined projection
     * and the sharing code all end here.
     */
    private void close(boolean result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);

        intent.putExtra("clsid", clazzId);
        setResult(1013, intent);

        finish();
    }

    private void initSettings() {
        // Each option row gets a RadioGroup with items 72 wide, added to its layout, starting from
        // the index saved under the key that scan writes. Picture quality always uses the stored
        // value; size and audio start at 0 for VIP level 0 and ignore the stored value.
        LinearLayout pictureQualityLayout = (LinearLayout) findViewById(R.id.picturequality);
        pictureQualityGroup = new RadioGroup(pictureQualityLayout.getContext());
        pictureQualityGroup.setItemWidth(72);
        pictureQualityGroup.setVipItemOnClickListener(vipItemClickListener);
        List<String> qualities = new ArrayList<>();
        qualities.add(getString(R.string.standard_clear));
        qualities.add(getString(R.string.high_definition));
        qualities.add(getString(R.string.ultra_clear));

        int pictureQuality = BaseApplication.get("SHARE_PICTURE_QUALITY", 0);
        pictureQualityGroup.init(qualities, pictureQuality, null);
        pictureQualityLayout.addView(pictureQualityGroup);

        LinearLayout pictureSizeLayout = (LinearLayout) findViewById(R.id.picturesize);
        pictureSizeGroup = new RadioGroup(pictureQualityLayout.getContext());
        pictureSizeGroup.setItemWidth(72);
        pictureSizeGroup.setVipItemOnClickListener(vipItemClickListener);
        List<String> sizes = new ArrayList<>();
        sizes.add(getString(R.string.self_adaption));
        sizes.add(getString(R.string.fullscreen));
        int pictureSize = LoginManager.getVipLevel() == 0?0:BaseApplication.get("SHARE_PICTURE_SIZE", 0); //非vip初始化为0
        // Size and audio pass index 1 in the extra array, while quality passes null.
        pictureSizeGroup.init(sizes, pictureSize, new int[]{1});
        pictureSizeLayout.addView(pictureSizeGroup);

        LinearLayout audioLayout = (LinearLayout) findViewById(R.id.audio);
        audioGroup = new RadioGroup(pictureQualityLayout.getContext());
        audioGroup.setItemWidth(72);
        audioGroup.setVipItemOnClickListener(vipItemClickListener);
        List<String> audios = new ArrayList<>();
        audios.add(getString(R.string.do_not_send));
        audios.add(getString(R.string.send));
        int audio = LoginManager.getVipLevel() == 0?0:BaseApplication.get("SHARE_AUDIO", 0);  //非vip初始化为0
        audioGroup.init(audios, audio, new int[]{1});
        audioLayout.addView(audioGroup);

        // After the groups are built, only the settings panel is left visible.
        mScanView.setVisibility(View.GONE);
        mConnectView.setVisibility(View.GONE);
        mSettingsView.setVisibility(View.VISIBLE);
        
        String ssid = NetworkUtils.getWifiSsid(this);
        // A null SSID shows the not-connected text.
        if(ssid == null) {
            mWifiName.setText(R.string.wifi_not_connected);
        } else {
            mWifiName.setText(ssid);
        }
        
    }

    private void init() {
        // The Handler reads code and msg from each message's Bundle. mConnTips is null once the
        // bound fields have been cleared, as the binder's unbind does, and messages that arrive
        // then are ignored. The notch height is passed along with the scanner view.
        ScreenShareManager.getInstance().init(this, mZXingView,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        Bundle data = message.getData();
                        int code = data.getInt("code");
                        String msg = data.getString("msg");
                        if(mConnTips != null) {
                            updateConnectState(code, msg);
                        }

                        return false;
                    }
                }),
                ScreenInfo.getInstance().getNotchHeight()
        );

        // A share the manager already reports as running skips the settings and goes straight to
        // the sharing panel.
        if (ScreenShareManager.getInstance().isSharing()) {
            showSharingState();
        } else {
            initSettings();
        }
    }

    private void initTbar() {
        // The right-hand text opens HelpDetail with a help page address built from the configured
        // web base URL and a fixed path.
        mTbar.setRightText(getString(R.string.using_help));
        mTbar.setRightColor(getResources().getColor(R.color.theme2_green));
        mTbar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenShare.this, HelpDetail.class);
                intent.putExtra("url", ServerConfig.getWebBaseUrl() + "/shared/helplist/helpconter/503?type=118");
                startActivity(intent);
            }
        });
        mTbar.showRightText();

        mTbar.setLeftText(getString(R.string.close));
        mTbar.showLeftText();
        mTbar.setTitle(getString(R.string.hanwei_intraction));
        // The left-hand close text closes with result false, the same as the back key.
        mTbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });
    }
}
