/*
 * An activity that leads the user through picking sharing options, scanning a QR code, and
 * following the state of a screen-share connection run by a presenter. initView sizes the window
 * to the display, and init then reuses or creates the presenter, passes it the QR view and a
 * Handler, and shows either the connection panel or the settings panel depending on isSharing. The
 * Handler's messages carry an int "code" and a "msg" string, which showConnectInfo maps to panel
 * visibility and text. The settings, scan, connection and address-error panels are switched by
 * toggling visibility. The presenter sits in a static field so it outlives the activity while
 * sharing, and it is released in onDestroy only once sharing has stopped.
 */
package com.lordanor.wkb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.presenter.ScreenSharePresenter;
import com.lordanor.wkb.utils.AuthUtils;
import com.lordanor.wkb.utils.DialogHelp;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.utils.MenuUtils;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.view.RadioGroup;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AnimationLoader;

import wkb.core2.listener.OnContinuousClickListener;

/**
 * Panels are switched inside one window rather than by starting other activities, so every handler
 * below shows one panel and hides the others.
 */
public class ScreenShare extends BaseActivity {
    private RadioGroup mRadioGroup1;
    private RadioGroup mRadioGroup2;
    private RadioGroup mRadioGroup3;
    /**
     * Static so that an ongoing share survives this activity being finished and created again;
     * init reuses it whenever it is non-null.
     */
    private static ScreenSharePresenter mScreenSharePresenter;
    private final String TAG = "ScreenShare";
    @Bind(R.id.tbar)
    TitleBar mTbar;
    @Bind(R.id.settingsview)
    LinearLayout mSettingsView;
    @Bind(R.id.connectview)
    LinearLayout mConnectView;
    @Bind(R.id.addresserror)
    LinearLayout mAddressError;
    @Bind(R.id.addresserror_tips)
    TextView mAddressErrorTips;
    @Bind(R.id.addresserror_rescan)
    TextView mResacn;
    @Bind(R.id.addresslist)
    LinearLayout mAddressList;
    @Bind(R.id.conn_notice)
    TextView mConnTips;
    @Bind(R.id.disconnect)
    TextView mDisconnect;
    @Bind(R.id.address)
    TextView mAddress;
    @Bind(R.id.rescan2)
    TextView mRescan2;
    @Bind(R.id.scanview)
    FrameLayout mScanView;
    @Bind(R.id.zbarview)
    QRCodeView mQRCodeView;
    @Bind(R.id.wifiname)
    TextView mWifiName;
    @Bind(R.id.wifiname2)
    TextView mWifiName2;
    @Bind(R.id.screenshare_help)
    FrameLayout mHelp;
    @Bind(R.id.screenshare_help_dialog)
    LinearLayout mHelpDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.act_screenshare;
    }

    /**
     * Real metrics include areas covered by system bars, so the sizes below use the full physical
     * display.
     */
    @Override
    public void initView() {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);

        int baseWidth = dm.widthPixels;
        int baseHeight = dm.heightPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Large screens get a floating window, smaller ones fill the screen
        if (ScreenUtils2.getScreenInches(this) > 7) {
            // For example, a real width of 1920 gives p.width 1536 and p.height (int)(1536 × 0.63)
            // = 967, keeping a fixed aspect ratio.
            p.width = (int)(baseWidth * 0.8);
            p.height = (int)(p.width * 0.63);
        } else {
            p.width = baseWidth;
            p.height = baseHeight;
            getWindow().setGravity(Gravity.LEFT);
        }
        getWindow().setAttributes(p);

        // The base view plays the modal_in animation as the window opens.
        AnimationSet modalInAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_in);
        mBaseView.startAnimation(modalInAnim);
        // Any touch on the help overlay hides it and is consumed, so the overlay works as a
        // tap-anywhere-to-dismiss layer.
        mHelp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHelp.setVisibility(View.GONE);
                return true;
            }

        });
        // Every touch on the help dialog is consumed and goes no further, so a tap inside the
        // dialog does not reach the overlay's dismiss handling.
        mHelpDialog.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }

        });
        // The base view takes the same width and height that were just set on the window, so the
        // content fills the floating window exactly.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(p.width, p.height);
        mBaseView.setLayoutParams(layoutParams);

        initTbar();
        init();

    }

    /**
     * Must run after binding, because it reads mQRCodeView and mTbar, and after initView has sized
     * the window.
     */
    private void init() {
        if (mScreenSharePresenter == null) {
            mScreenSharePresenter = new ScreenSharePresenter();
        }
        // reset gets a new Handler every time, so status messages reach the current activity
        // instance and not an earlier one that shared the static presenter.
        mScreenSharePresenter.reset(this, mQRCodeView, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                int code = bundle.getInt("code");
                String text = bundle.getString("msg");
                // Updates are skipped when the bound views have been cleared, so a message that
                // arrives after teardown changes nothing.
                if (mConnTips != null) {
                    showConnectInfo(code, text);
                }
                return false;
            }
        }));
        // The key is the presenter's class name, and onDestroy removes it with the same string, so
        // both must stay in step.
        AppContext.getInstance().addPresenter("com.lordanor.wkb.presenter.ScreenSharePresenter", mScreenSharePresenter);

        // Five quick taps on the title bar switch to a static frame rate
        mTbar.setOnContinuousClickListener(new OnContinuousClickListener(5, 700) {

            // The coordinate variant is left empty; only the count variant acts.
            @Override
            public void onContinuousClick(float x, float y) {
            }

            @Override
            public void onContinuousClick(int times) {
                mScreenSharePresenter.setStaticFrameRate();
                AppContext.showToast("已切换");
            }

        });
        // A share that is already running goes straight to the connection panel; otherwise the
        // user starts from the settings panel.
        if (mScreenSharePresenter.isSharing()) {
            showConnectInfo();
        } else {
            showSettingsView();
        }
    }

    /**
     * Shared by all three radio groups; its onClick opens DialogHelp.toPay for this activity.
     */
    private RadioGroup.VipItemOnClickListener mVipItemOnClickListener = new RadioGroup.VipItemOnClickListener() {
        @Override
        public void onClick() {
            DialogHelp.toPay(ScreenShare.this);
        }
    };

    /**
     * Builds three radio groups in code and adds each one to its container, then shows only the
     * settings panel. These fields are set only here, and scan depends on them.
     */
    private void showSettingsView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.picturequality);
        mRadioGroup1 = new RadioGroup(layout.getContext());
        mRadioGroup1.setItemWidth(72);
        mRadioGroup1.setVipItemOnClickListener(mVipItemOnClickListener);
        List<String> items = new ArrayList<>();
        items.add("标清");
        items.add("高清");
        items.add("超清");
        // The stored quality index is restored with a default of 0, and null is passed as the
        // third argument.
        mRadioGroup1.init(items, AppContext.get("SHARE_PICTURE_QUALITY", 0), null);
        layout.addView(mRadioGroup1);

        layout = (LinearLayout) findViewById(R.id.picturesize);
        mRadioGroup2 = new RadioGroup(layout.getContext());
        mRadioGroup2.setItemWidth(72);
        mRadioGroup2.setVipItemOnClickListener(mVipItemOnClickListener);
        items = new ArrayList<>();
        items.add("自适应");
        items.add("满屏");
        // When userOtherInfo returns 0, the choice is forced to index 0 whatever was saved. For
        // example, a saved SHARE_PICTURE_SIZE of 1 then becomes 0. The array {1} marks index 1 for
        // the group.
        int checked = AuthUtils.userOtherInfo() == 0 ? 0 : AppContext.get("SHARE_PICTURE_SIZE", 0);
        mRadioGroup2.init(items, checked, new int[]{1});
        layout.addView(mRadioGroup2);

        layout = (LinearLayout) findViewById(R.id.audio);
        mRadioGroup3 = new RadioGroup(layout.getContext());
        mRadioGroup3.setItemWidth(72);
        mRadioGroup3.setVipItemOnClickListener(mVipItemOnClickListener);
        items = new ArrayList<>();
        items.add("不发送");
        items.add("发送");
        // Same rule as the size group, applied to the saved SHARE_AUDIO value.
        checked = AuthUtils.userOtherInfo() == 0 ? 0 : AppContext.get("SHARE_AUDIO", 0);
        mRadioGroup3.init(items, checked, new int[]{1});
        layout.addView(mRadioGroup3);
        mScanView.setVisibility(View.GONE);
        mConnectView.setVisibility(View.GONE);
        mSettingsView.setVisibility(View.VISIBLE);
        // A null SSID shows fallback text instead of an empty label.
        String wifiname = NetworkUtils.getWifiSsid(this);
        if (wifiname == null)
            mWifiName.setText("未连接WIFI");
        else
            mWifiName.setText(wifiname);
    }

    /**
     * Restores the view of a share that is already running, showing the presenter's last connected
     * address.
     */
    private void showConnectInfo() {
        mSettingsView.setVisibility(View.GONE);
        mScanView.setVisibility(View.GONE);
        mConnectView.setVisibility(View.VISIBLE);
        mAddressError.setVisibility(View.GONE);
        mConnTips.setText("正在共享屏幕");
        mAddressList.setVisibility(View.VISIBLE);
        mDisconnect.setVisibility(View.VISIBLE);
        mAddress.setText(mScreenSharePresenter.getLastConnectIp());
    }

    /**
     * First resets to a base state: connection panel and address list visible, settings, scan and
     * error panels hidden. Each code then adjusts that state, and a code not listed keeps just the
     * base.
     */
    private void showConnectInfo(int code, String msg) {
        mSettingsView.setVisibility(View.GONE);
        mScanView.setVisibility(View.GONE);
        mConnectView.setVisibility(View.VISIBLE);
        mAddressList.setVisibility(View.VISIBLE);
        mAddressError.setVisibility(View.GONE);
        switch (code) {
            // Code 1 shows the sharing text and address, then closes the activity at once through
            // close, which sets the result.
            case 1:
                mConnTips.setText("正在共享屏幕");
                mDisconnect.setVisibility(View.VISIBLE);
                if (mScreenSharePresenter != null)
                    mAddress.setText(mScreenSharePresenter.getLastConnectIp());
                close();
                break;
            case 2:
                mConnTips.setText("连接异常");
                if (mScreenSharePresenter != null)
                    mAddress.setText(mScreenSharePresenter.getLastConnectIp());
                break;
            case 6:
                mConnTips.setText("连接异常");
                if (mScreenSharePresenter != null)
                    mAddress.setText(mScreenSharePresenter.getLastConnectIp());
                break;
            // Code 10012 keeps the address list and shows a connecting text.
            case 10012:
                mConnTips.setText("正在建立连接...");
                if (mScreenSharePresenter != null)
                    mAddress.setText(mScreenSharePresenter.getLastConnectIp());
                break;
            // Codes 10011, 10010 and 10014 replace the address list with the error panel and show
            // the message text that came with the code.
            case 10011:
                mAddressList.setVisibility(View.GONE);
                mScanView.setVisibility(View.GONE);
                mAddressError.setVisibility(View.VISIBLE);
                mAddressErrorTips.setText(msg);
                break;
            case 10010:
                mAddressList.setVisibility(View.GONE);
                mScanView.setVisibility(View.GONE);
                mAddressError.setVisibility(View.VISIBLE);
                mAddressErrorTips.setText(msg);
                break;
            case 10014:
                mAddressList.setVisibility(View.GONE);
                mScanView.setVisibility(View.GONE);
                mAddressError.setVisibility(View.VISIBLE);
                mAddressErrorTips.setText(msg);
                // A network type other than 1 shows the not-connected text; otherwise the current
                // SSID is appended.
                if (NetworkUtils.getNetworkType(this) != 1)
                    mWifiName2.setText("当前未连接WIFI");
                else
                    mWifiName2.setText("当前连接的WIFI是 " + NetworkUtils.getWifiSsid(this));
                break;
            // Code 90 hides the disconnect button and shows rescan2, so the user can scan again
            // from this panel.
            case 90:
                mConnTips.setText("PC端已退出");
                mDisconnect.setVisibility(View.GONE);
                mRescan2.setVisibility(View.VISIBLE);
                break;
            case 0:
                mConnTips.setText("");
                break;
        }
    }

    /**
     * Starting the presenter's scan right after the scan panel becomes visible matches the check
     * in onStart, which restarts scanning only while this panel is shown.
     */
    private void showScanInfo() {
        mConnectView.setVisibility(View.GONE);
        mAddressError.setVisibility(View.GONE);
        mScanView.setVisibility(View.VISIBLE);
        mScreenSharePresenter.scan();
    }

    @OnClick(R.id.disconnect)
    public void disconnect() {
        // The presenter is told to disconnect, with the flag set to true, before the activity
        // closes.
        mScreenSharePresenter.disconnect(true);
        close();
    }

    /**
     * The three choices are saved before scanning so the presenter can read them. This needs
     * showSettingsView to have run, since it is the only place the groups are created.
     */
    @OnClick(R.id.scanbtn)
    public void scan() {
        AppContext.set("SHARE_PICTURE_QUALITY", mRadioGroup1.getChecked());
        AppContext.set("SHARE_PICTURE_SIZE", mRadioGroup2.getChecked());
        AppContext.set("SHARE_AUDIO", mRadioGroup3.getChecked());
        showScanInfo();
    }

    /**
     * Unlike showScanInfo, this also hides mRescan2 and the address list, so no state from a
     * failed or ended connection stays visible.
     */
    @OnClick(R.id.addresserror_rescan)
    public void rescan() {
        mConnectView.setVisibility(View.GONE);
        mRescan2.setVisibility(View.GONE);
        mAddressList.setVisibility(View.GONE);
        mAddressError.setVisibility(View.GONE);
        mScanView.setVisibility(View.VISIBLE);
        mScreenSharePresenter.scan();
    }

    /**
     * Does the same steps as rescan, for the button shown after code 90.
     */
    @OnClick(R.id.rescan2)
    public void rescan2() {
        mConnectView.setVisibility(View.GONE);
        mRescan2.setVisibility(View.GONE);
        mAddressList.setVisibility(View.GONE);
        mAddressError.setVisibility(View.GONE);
        mScanView.setVisibility(View.VISIBLE);
        mScreenSharePresenter.scan();
    }

    /**
     * The help dialog is sized from the settings panel: an 800×500 panel gives a 496×350 dialog,
     * centered. Listeners are attached again on each call, replacing the earlier ones.
     */
    @OnClick(R.id.copylink)
    public void copyLink() {
        mHelp.setVisibility(View.VISIBLE);
        int width = (int) (mSettingsView.getWidth() * 0.62);
        int height = (int) (mSettingsView.getHeight() * 0.70);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        mHelpDialog.setLayoutParams(layoutParams);

        LinearLayout shareQQ = (LinearLayout) findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuUtils.shareToQQ(ScreenShare.this, "http://static.download.example/web/sitestatic/images/hdjx_sharelogo.png", "http://www.download.example/service/product/downloadshare", "汗微·互动教学", "现在下载汗微·互动教学，马上体验教学新方式");
            }

        });

        LinearLayout sareWechat = (LinearLayout) findViewById(R.id.share_wechat);
        sareWechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuUtils.shareToWechat(ScreenShare.this, "http://static.download.example/web/sitestatic/images/hdjx_sharelogo.png", "http://www.download.example/service/product/downloadshare", "汗微·互动教学", "现在下载汗微·互动教学，马上体验教学新方式");
            }

        });

        LinearLayout copyLink = (LinearLayout) findViewById(R.id.copy_link);
        copyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text clipboard manager from android.text is used, which holds plain text
                // only.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText("http://www.download.example/service/product/downloadshare");
                AppContext.showToast("已复制");
            }

        });
    }

    /**
     * Scanning restarts only if the scan panel was visible; this pairs with onStop, which stops
     * the camera.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mScreenSharePresenter != null && mScanView != null && mScanView.getVisibility() == View.VISIBLE)
            mScreenSharePresenter.scan();
    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop, while the activity is still fully started.
        if (mScreenSharePresenter != null)
            mScreenSharePresenter.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // onDestroy always runs on the presenter, but the static reference and its registration
        // are kept while a share is running, so a later instance can pick it up.
        if (mScreenSharePresenter != null) {
            mScreenSharePresenter.onDestroy();
            if (!mScreenSharePresenter.isSharing()) {
                AppContext.getInstance().removePresenter("com.lordanor.wkb.presenter.ScreenSharePresenter");
                mScreenSharePresenter = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Back is routed through close so the caller always gets the same result as with the close
     * button, and the event is marked handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Only request 1030 is handled. RESULT_OK passes the grant data to connect, and any
            // other result closes. Exceptions from connect are printed, shown as a toast, and the
            // activity closes.
            case 1030:

                // connect is reached only with RESULT_OK, so any other result code closes without
                // connecting.
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        mScreenSharePresenter.connect(resultCode, data);
                    } else {
                        close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppContext.showToast("连接失败");
                    close();
                }
                break;
        }
    }

    /**
     * Shared exit path: result code 1013 with extra "result" set to "1", then finish.
     */
    private void close() {
        Intent result = new Intent();
        result.putExtra("result", "1");
        setResult(1013, result);
        finish();
    }

    /**
     * The left text acts as a close button that calls close.
     */
    private void initTbar() {
        // Two spaces are set and shown as the right text of the title bar.
        mTbar.setRightText("  ");
        mTbar.showRightText();
        mTbar.setLeftText("关闭");
        mTbar.showLeftText();
        mTbar.setTitle("汗微·微课宝投屏教学");
        mTbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

}
