/*
 * Start screen with five square entry icons (interact, landscape, portrait, test library, live),
 * each opening its own screen. initView sizes the icons to the display width in findView. It then
 * posts a deferred task that runs the update check, the login check and, when ads are enabled, the
 * ad request. Interact and landscape both open Theme6Main with a different launchmodel and pass on
 * any import extras this activity was started with. The back key either finishes at once or asks
 * before exiting the whole app.
 */
package com.lordanor.wkb.launch;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.AppManager;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.LiveListActivity;
import com.lordanor.wkb.util.AdHelper;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.UpdateChecker;
import com.lordanor.wkb.portrait.Whiteboard;
import com.lordanor.wkb.testlib.TestLib;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;

import app.config.RequestSender;
import app.dialog.CustomAlertDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class LaunchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivInteract, ivLandscape, ivPortrait, ivTestlib, ivLive;
    private LinearLayout testlibDivider;

    /**
     * Callback that PermissionHelper receives for every permission result routed through
     * onRequestPermissionsResult.
     */
    private PermissionHelper.PermissionCallback permissionListener = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
        }
    };

    private void checkSdkVersion() {
        int sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * 启动的时候调用一次
     */
    private void fetchLaunchConfig() {
        final AdHelper adHelper = new AdHelper(this);
        RequestSender.requestMainAd(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // 正在录制时不处理
                if(ScreenRecorder.getInstance().isRunning()) {
                    // An ad response that arrives while ScreenRecorder is running is dropped, not
                    // handed to adHelper.
                    return;
                }
                adHelper.handleMainAdResponse(responseBody);
            }

            // A failed ad request is ignored and not retried.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    private void findView() {
        LinearLayout mainWrapper = (LinearLayout) mBaseView.findViewById(R.id.base_wrapper);
        ivInteract = (ImageView) mBaseView.findViewById(R.id.iv_interact);
        ivInteract.setOnClickListener(this);

        ivLandscape = (ImageView) mBaseView.findViewById(R.id.iv_landscape);
        ivLandscape.setOnClickListener(this);
        ivPortrait = (ImageView) mBaseView.findViewById(R.id.iv_portrait);
        ivPortrait.setOnClickListener(this);
        ivLive = (ImageView) mBaseView.findViewById(R.id.iv_live);
        ivLive.setOnClickListener(this);
        testlibDivider = (LinearLayout) mBaseView.findViewById(R.id.iv_testlib_divider);
        ivTestlib = (ImageView) mBaseView.findViewById(R.id.iv_testlib);
        ivTestlib.setOnClickListener(this);


        // Five columns by default. When the test library is hidden or disabled, its icon and
        // divider are set to GONE so they take no space, and one column fewer is counted.
        int numOfColumns = 5;
        DeviceUtils.initDeviceConfig();
        if (DeviceUtils.isTestLibHidden() || DeviceUtils.isTestLibDisabled()) {
            testlibDivider.setVisibility(View.GONE);
            ivTestlib.setVisibility(View.GONE);
            numOfColumns = numOfColumns - 1;
        }

        // The width is split into units: four per icon, one per gap between neighbouring icons,
        // and three for the two side paddings of 1.5 each. For 5 icons that is 4 + 3 + 20 = 27
        // units; for 4 icons it is 3 + 3 + 16 = 22.
        float columnWidthProp = 1.0f * (numOfColumns - 1) + 3 + numOfColumns * 4;
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        //可用显示大小的绝对 x 坐标。
        Point outPoint = new Point();
        // getRealSize gives the full display size, including system bars. Example with x = 1920
        // and 27 units: unit = 1920 / 27 = 71.1, cut to 71; margin = 106.5, cut to 106; icon side
        // = 284. With 22 units: unit 87, margin 130, icon 348.
        display.getRealSize(outPoint);
        int width = (int) (outPoint.x / columnWidthProp);
        int margin = (int) (width * 1.5f);
        width = (int) (width * 4f);
        mainWrapper.setPadding(margin, 0, margin, 0);

        // One LayoutParams object is shared by all five icons, giving each a square box of width
        // by width.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
        ivInteract.setLayoutParams(param);
        ivLandscape.setLayoutParams(param);
        ivPortrait.setLayoutParams(param);
        ivTestlib.setLayoutParams(param);
        ivLive.setLayoutParams(param);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    public void initView() {
        super.initView();

        findView();
        // Posting to the view defers this work to a later turn of the main thread, after initView
        // has returned, so the screen is built before the checks and requests start.
        ivLandscape.post(new Runnable() {
            @Override
            public void run() {

                checkSdkVersion();
                // Comparing against the literal means a null setting cannot throw; only the value
                // "1" turns on the update check.
                if ("1".equals(AppContext.getUpdateRemind())) {
                    new UpdateChecker(LaunchActivity.this).checkForUpdate();
                }
                LoginManager.checkLoginStatus(LaunchActivity.this);
                if (DeviceUtils.isAdEnabled()) {
                    fetchLaunchConfig();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Import extras come from the intent that started this activity and are forwarded only to
        // Theme6Main, for interact and landscape. IMPORT_URI is copied whenever IMPORT_TYPE is
        // present, even if the URI itself is null.
        Intent importIntent = getIntent();
        String importType = importIntent.getStringExtra("IMPORT_TYPE");
        String importPath = importIntent.getStringExtra("IMPORT_URI");
        Intent mainIntent = new Intent(this, Theme6Main.class);
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_interact:
                AppContext.setScreenModel(1);
                mainIntent.putExtra("launchmodel", "sharescreen");
                if (importType != null) {
                    mainIntent.putExtra("IMPORT_TYPE", importType);
                    mainIntent.putExtra("IMPORT_URI", importPath);
                }
                break;
            case R.id.iv_landscape:
                AppContext.setScreenModel(1);
                mainIntent.putExtra("launchmodel", "record");
                if (importType != null) {
                    mainIntent.putExtra("IMPORT_TYPE", importType);
                    mainIntent.putExtra("IMPORT_URI", importPath);
                }
                break;
            case R.id.iv_live:
                // Users who are not logged in are sent to AccountInput instead of the live list.
                if (!BaseApplication.getLoginUserBean().isLogin()) {
                    intent = new Intent(BaseApplication.context(), AccountInput.class);
                } else {
                    intent = new Intent(BaseApplication.context(), LiveListActivity.class);
                }
                startActivity(intent);
                return;
            case R.id.iv_portrait:
                AppContext.setScreenModel(2);
                intent = new Intent(this, Whiteboard.class);
                startActivity(intent);
                return;
            case R.id.iv_testlib:
                FileNameUtil.enabled = false;
                intent = new Intent(BaseApplication.context(), TestLib.class);
                startActivity(intent);
                return;
            default:
                return;
        }
        // Reached only from the interact and landscape cases; every other case returns first, and
        // an unknown id starts nothing.
        startActivity(mainIntent);
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When isStartFromWkzj is true, back just finishes this activity; otherwise a dialog asks
        // before AppManager exits the app. Returning true in both cases consumes the key, so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AppContext.isStartFromWkzj()) {
                finish();
                return true;
            }
            // 退出，弹出对话框
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setTitle(BaseApplication.resources().getString(R.string.main_back_title))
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
                            AppManager.getInstance().exitApp(LaunchActivity.this);
                        }
                    }).show();


            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults, permissionListener);
    }

}
