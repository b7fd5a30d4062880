/*
 * Runs the splash screen: it fades in the root view, may show a launch ad with a five-second
 * countdown, and then opens Launch1Activity and finishes. onCreate sets an optional saved
 * background, binds views, and either sends the user to the privacy policy first or starts the
 * flow directly. startFlow begins the 1.5-second fade and, with storage permission and network,
 * requests the ad at the same time. When the fade ends, the ad is shown only if launchAd exists
 * and its file is present; otherwise the next screen opens at once. The countdown timer is
 * cancelled on skip and on destroy.
 */
package com.lordanor.wkb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.account.ui.PrivacyPolicy;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.launch.Launch1Activity;
import com.lordanor.wkb.util.AdHelper;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.PermissionHelper;

import app.config.RequestSender;
import app.math.StringUtils;

import java.io.File;

import org.apache.http.Header;

public class AppStart extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private View rootView; // 跟视图
    private AdHelper launchAd; // 开机广告对象
    private ImageView adImage; // 广告图片
    private TextView timeText; // 广告剩余时间
    private View adLayout; // 广告根布局
    private View centerView; // 图片的中间视图
    private View bottomView; // 图片的底部视图

    private CountDownTimer countDownTimer; // 计时器

    /**
     * Handed to PermissionHelper from onRequestPermissionsResult; a grant restarts the splash
     * animation, which also runs saveAppInfo again.
     */
    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            startSplashAnimation();
        }
    };

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Runs at the start of every splash animation. FIRST_INSTALL defaults to -1 and is incremented
     * on each call, so the first run stores 0, the second 1, and so on.
     */
    private void saveAppInfo(View view) {
        // 记录应用类型、应用名称和启动次数
        BaseApplication.set("APP_PTYPE", "80");
        BaseApplication.set("APP_NAME", getString(R.string.app_name_py));
        BaseApplication.set("FIRST_INSTALL", BaseApplication.get("FIRST_INSTALL", -1) + 1);
    }

    /**
     * From Android 11 (R) on, the write permission alone is not enough: the app must also hold
     * all-files access, otherwise the code is forced to -1 so the check fails.
     */
    private boolean hasStoragePermission() {
        int grantCode = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            grantCode = -1;
        }
        return grantCode == PackageManager.PERMISSION_GRANTED;
    }

    private void bindViews() {
        adImage = (ImageView) rootView.findViewById(R.id.iv_ad);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        adLayout = rootView.findViewById(R.id.fl_ad);
        centerView = rootView.findViewById(R.id.iv_center);
        bottomView = rootView.findViewById(R.id.iv_bottom);

        /* listeners */

        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when both jump type and URL are set; otherwise the tap is ignored and
                // the countdown keeps running. After opening the URL the splash finishes, so Back
                // does not return to it.
                String jumpType = launchAd.getJumpType();
                String jumpUrl = launchAd.getJumpUrl();

                if (!TextUtils.isEmpty(jumpType) && !TextUtils.isEmpty(jumpUrl)) {
                    AdHelper.increaseShowTimes("sp_launch_ad_click_times");
                    AdHelper.openAdUrl(AppStart.this, jumpUrl, launchAd.getAdId(), true);
                    finish(); // 结束当前activity
                }
            }
        });

        // Asks for storage permission before saving the ad image to the gallery; returning true
        // consumes the long press, so the click handler above does not also fire.
        adLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 保存图片功能
                PermissionHelper.requestPermissions(AppStart.this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        String imageUrl = launchAd.getImageUrl();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            AdHelper.saveImageToGallery(AppStart.this, imageUrl);
                        }
                    }
                }, PermissionHelper.PERMISSION_STORAGE);

                return true;
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled first so its onFinish cannot open Launch1Activity a second time after
                // the skip.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                startLaunchActivity();
            }
        });
    }

    /**
     * 开始流程
     */
    private void startFlow() {
        // The fade starts before the ad request, so the request runs during the 1.5-second
        // animation, and launchAd is assigned before the animation can end.
        startSplashAnimation();
        String stringExtra = getIntent().getStringExtra("startfrom");
        // 记录是否由 wkzj 启动
        AppContext.setStartFromWkzj(false);
        // The flag was reset to false just above, so it ends true only when the "startfrom" extra
        // is exactly "wkzj"; a missing extra compares as not equal.
        if ("wkzj".equals(stringExtra)) {
            AppContext.setStartFromWkzj(true);
        }

        // 判断是否有存储权限、以及网络,如果满足条件，则加载开机广告
        if (hasStoragePermission() && DeviceUtils.isNetworkAvailable()) {
            loadLaunchAd();
        }

    }

    /**
     * 加载开机广告
     */
    private void loadLaunchAd() {
        // Created synchronously, before the request is sent, so onAnimationEnd sees a non-null
        // launchAd whenever this method ran. Failures are ignored, which leaves the decision to
        // the file check at the end of the fade.
        launchAd = new AdHelper(BaseApplication.context());
        RequestSender.getLaunchAd(new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("AppStart", "getLaunchAd -- onSuccess");
                launchAd.handleLaunchAdResponse(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * 启动页动画
     */
    private void startSplashAnimation() {
        saveAppInfo(rootView);

        // Fades the whole root view from 10% to full opacity over 1500 ms; the ad-or-next-screen
        // decision waits for onAnimationEnd.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1500);
        rootView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first two checks repeat the condition under which startFlow created
                // launchAd, which hasAdImageFile reads; it is null when that did not hold then.
                if (hasStoragePermission() && DeviceUtils.isNetworkAvailable() && launchAd != null && hasAdImageFile()) {
                    showLaunchAd();
                } else {
                    startLaunchActivity();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 判断广告图片文件是否存在
     *
     * @return true为有
     */
    private boolean hasAdImageFile() {
        File file = launchAd.getAdFile();
        return file != null && file.exists();
    }

    /**
     * 进入下一个启动页面
     */
    private void startLaunchActivity() {
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        startActivity(new Intent(AppStart.this, Launch1Activity.class));
        finish();
    }

    /**
     * 展示广告图片
     */
    private void showLaunchAd() {
        AdHelper.increaseShowTimes("sp_launch_ad_show_times");
        adLayout.setVisibility(View.VISIBLE);
        // The center and bottom images are hidden while the ad layout is shown; INVISIBLE keeps
        // their layout space.
        bottomView.setVisibility(View.INVISIBLE);
        centerView.setVisibility(View.INVISIBLE);
        com.bumptech.glide.Glide.with(BaseApplication.context())
                .load(launchAd.getAdFile())
                .into(adImage);

        // The timer is created once and reused; start() runs it again from 5 seconds, ticking
        // every 1000 ms.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(5 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (timeText == null) {
                        return;
                    }
                    // Integer division floors the remaining time; for example, 4987 ms gives 4,
                    // which is appended after the skip label.
                    long remainTime = millisUntilFinished / 1000;

                    Log.i("AppStart", "remainTime=" + remainTime);
                    timeText.setText(getString(R.string.skip) + " " + remainTime);
                }

                @Override
                public void onFinish() {
                    startLaunchActivity();
                }
            };
        }
        countDownTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the privacy-policy screen started from onCreate with code 9001. A "flag" extra
        // of "1" starts the splash flow and records that the policy was read; any other value
        // finishes this screen. A null data intent throws inside the try and is caught, so neither
        // branch runs.
        if (requestCode == 9001) {
            try {
                String stringExtra = data.getStringExtra("flag");
                if ("1".equals(stringExtra)) {
                    startFlow();
                    AppContext.setHasReadPolicy(1);
                } else {
                    finish();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.app_start, null);

        // The saved splash image lives under external storage, so it is decoded only with storage
        // permission; without it, or if decoding gives null, the layout's own background stays.
        if (hasStoragePermission()) {
            Bitmap bitmap = BitmapUtils2.decodeBitmap(AppConfig.ssImagesDir + StringUtils.getSplashImageName());
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                rootView.setBackgroundDrawable(drawable);
            }
        }

        setContentView(rootView);

        bindViews();

        // A value of 0 means the policy has not been accepted yet; the flow then waits for
        // onActivityResult.
        if (AppContext.getHasReadPolicy() == 0) {
            Intent intent = new Intent(AppStart.this, PrivacyPolicy.class);
            startActivityForResult(intent, 9001);
        } else {
            startFlow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its onFinish cannot start Launch1Activity after this
        // activity is gone.
        cancelTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults, permissionCallback);
    }
}
