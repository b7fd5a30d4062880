/*
 * Builds the about screen: it picks a portrait or landscape layout, then `initView` binds the
 * views, locks the orientation to match, shows the app version and wires the title bar, share
 * buttons, dialogs and privacy link. It also scales a text block on large screens and asks the
 * server whether a newer version exists. `checkUpdate` sends the installed version code, and
 * `updateHandler` later reads the `tv_newversion` and `tv_update` fields that `initView` assigned
 * before the request. When the server reports a newer version, the update button starts `Update`
 * with the download details as extras.
 */
package com.lordanor.wkb.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.ShareHelper;
import com.lordanor.wkb.mirage.MirageActivity;
import com.lordanor.wkb.view.DrawableTextView;
import com.lordanor.wkb.view.TitleBar;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.RequestSender;

import app.dialog.CustomAlertDialog;
import app.config.ServerConfig;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import wkb.core2.listener.OnContinuousClickListener;

public class AboutUs extends BaseActivity {

    private TextView mAppVersion;

    private LinearLayout ll_wk_share;
    private LinearLayout ll_wk_text;
    private AppCompatTextView tv_newversion;
    private AppCompatTextView tv_update;

    private TextView privacy_policy;

    /**
     * The response is parsed as JSON, and only `code` 1 counts as an available update. Any other
     * code shows the "current is newest" text instead. A missing key or malformed body throws
     * `JSONException`, which is printed and otherwise ignored, and a failed request leaves the
     * views as the layout set them.
     */
    private AsyncHttpResponseHandler updateHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody == null) return;
            // Converts the bytes with the platform default charset.
            String content = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (1 == jsonObject.getInt("code")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    final String url = data.getString("url");//下载地址
                    final int size = data.getInt("size");
                    final String desc = data.getString("desc");//描述
                    final String versionName = data.getString("version");
                    // Reveals nothing when either version view was not found in the current
                    // layout.
                    if (tv_newversion == null || tv_update == null)
                        return;
                    tv_newversion.setVisibility(View.VISIBLE);
                    tv_update.setVisibility(View.VISIBLE);
                    tv_newversion.setText(AppContext.getStringById(R.string.find_ner_version) + ":" + versionName);

                    // The four values are captured as finals, so a later click sends exactly what
                    // this response carried under the extra keys `url`, `size`, `desc` and
                    // `versionName`.
                    tv_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //去下载
                            Intent intent = new Intent(AboutUs.this,Update.class);
                            intent.putExtra("url",url);
                            intent.putExtra("size",size);
                            intent.putExtra("desc",desc);
                            intent.putExtra("versionName",versionName);
                            startActivity(intent);
                        }
                    });

                } else {
                    tv_newversion.setVisibility(View.VISIBLE);
                    tv_newversion.setText(AppContext.getStringById(R.string.current_is_newest));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    };

    /**
     * Sends the installed `versionCode` to the server. If the package lookup fails, it sends 100
     * instead. The answer arrives asynchronously in `updateHandler`.
     */
    private void checkUpdate() {
        int oldVersion = 100;
        PackageManager pm = BaseApplication.context().getPackageManager();
        try {
            PackageInfo packinfo = pm.getPackageInfo(BaseApplication.context().getPackageName(), PackageManager.GET_ACTIVITIES);
            oldVersion = packinfo.versionCode;
            String oldVersionName = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RequestSender.checkVersion(oldVersion, updateHandler);
    }

    /**
     * Does nothing unless `AppContext.getScreenSize()` is above 7.
     */
    private void initFit(final View lsq_new_type) {
        if (AppContext.getScreenSize()> 7) {
            // Posting defers the work until the view has been laid out, so `getHeight` returns the
            // measured height.
            lsq_new_type.post(new Runnable() {
                @Override
                public void run() {
                    int height = ScreenUtils2.getScreenWidth(AboutUs.this);
                    // `height` actually holds the screen width. For example, a width of 1200 and a
                    // view height of 200 give 0.43 × 1200 / 200 = 2.58, so the view grows from
                    // nothing to 2.58 times its size on both axes over 100 ms.
                    float value = 0.43f * height / lsq_new_type.getHeight();
                    AnimatorSet set = new AnimatorSet();
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(lsq_new_type, "scaleX", 0.0f, value);
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(lsq_new_type, "scaleY", 0.0f, value);
                    set.setDuration(100);
                    set.play(animatorX).with(animatorY);
                    set.start();
                }
            });
        }
    }

    /**
     * Chosen by the same `DeviceUtils.isPortrait` test that `initView` uses to lock orientation,
     * so the layout always matches the locked orientation.
     */
    @Override
    protected int getLayoutId() {
        if (DeviceUtils.isPortrait()) {
            return R.layout.act_aboutus2;
        } else {
            return R.layout.act_aboutus;
        }
    }

    /**
     * Sets up the title bar: the left text closes this screen, the right text opens
     * `ComplaintActivity`, and a continuous-click listener opens `MirageActivity`.
     */
    private void initTbar() {
        TitleBar titleBar = mBaseView.findViewById(R.id.tbar);
        titleBar.setTitle(getString(R.string.about_us));
        titleBar.setLeftText(getString(R.string.back));
        titleBar.showLeftText();
        titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AboutUs.this.finish();
            }
        });
        titleBar.setOnContinuousClickListener(new OnContinuousClickListener(7, 700) {
            @Override
            public void onContinuousClick(float x, float y) {
                Intent intent = new Intent(AboutUs.this, MirageActivity.class);
                startActivity(intent);
            }

            // The count callback is left empty, so only the coordinate callback reacts.
            @Override
            public void onContinuousClick(int count) {

            }
        });
        titleBar.setRightText(getString(R.string.complaint));
        titleBar.showRightText();
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUs.this, ComplaintActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * One listener serves all four share buttons, dispatching on view id. Each branch passes the
     * same image URL, page URL, title and description to a different `ShareHelper` target. Unknown
     * ids fall through to `default` and do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share2qq:
                    ShareHelper.shareToQQ(AboutUs.this, "https://static1.edu-app.example/web/sitestatic/images/app_sharelogo.png", "https://www.edu-app.example/shared/index/appadv4", AboutUs.this.getString(R.string.hanwei_wkb), AboutUs.this.getString(R.string.hanwei_intraction_tip));
                    break;
                case R.id.share2wechat:
                    ShareHelper.shareToWechat(AboutUs.this, "https://static1.edu-app.example/web/sitestatic/images/app_sharelogo.png", "https://www.edu-app.example/shared/index/appadv4", AboutUs.this.getString(R.string.hanwei_wkb), AboutUs.this.getString(R.string.hanwei_intraction_tip));
                    break;
                case R.id.share2qzone:
                    ShareHelper.shareToQZone(AboutUs.this, "https://static1.edu-app.example/web/sitestatic/images/app_sharelogo.png", "https://www.edu-app.example/shared/index/appadv4", AboutUs.this.getString(R.string.hanwei_wkb), AboutUs.this.getString(R.string.hanwei_intraction_tip));
                    break;
                case R.id.share2wechatmoment:
                    ShareHelper.shareToWechatMoments(AboutUs.this, "https://static1.edu-app.example/web/sitestatic/images/app_sharelogo.png", "https://www.edu-app.example/shared/index/appadv4", AboutUs.this.getString(R.string.hanwei_wkb), AboutUs.this.getString(R.string.hanwei_intraction_tip));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each view is cast to `DrawableTextView`, so a layout that uses another view type under these
     * ids fails with `ClassCastException`.
     */
    private void initShare() {
        ((DrawableTextView) findViewById(R.id.share2qq)).setOnClickListener(onClickListener);
        ((DrawableTextView) findViewById(R.id.share2wechat)).setOnClickListener(onClickListener);
        ((DrawableTextView) findViewById(R.id.share2qzone)).setOnClickListener(onClickListener);
        ((DrawableTextView) findViewById(R.id.share2wechatmoment)).setOnClickListener(onClickListener);
    }

    // 展示去微信复制服务号弹窗
    private void showToWechatDialog() {
        // Confirm copies the string resource to the clipboard first and only then opens WeChat, so
        // the text is ready to paste on arrival. Cancel only closes the dialog.
        final CustomAlertDialog waitForFeatureDialog = new CustomAlertDialog(AboutUs.this);
        waitForFeatureDialog
                .setTitle(getString(R.string.copy_offical_accounts_tip))
                .addBtn(1, getString(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        // 复制
                        ShareHelper.copyToClipboard(AboutUs.this, getString(R.string.hanwe_efficient_teaching));
                        // 跳转
                        startWXApp();
                        dialog.close();
                    }
                })
                .addCancel(new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.close();
                    }
                });
        waitForFeatureDialog.show();
    }

    /**
     * 跳转微信
     */
    private void startWXApp() {
        // The API object is created without an app id, so `AppConfig.wechatAppId` is registered
        // before `openWXApp` is called.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(AppConfig.wechatAppId);
        api.openWXApp();
    }

    /**
     * Assigns every view field first, because the listeners, `initFit` and the update response
     * read them. `checkUpdate` runs last, so the version views already exist when its callback
     * fires.
     */
    @Override
    public void initView() {
        mAppVersion = findViewById(R.id.appversion);
        ll_wk_share = findViewById(R.id.ll_wk_share);
        ll_wk_text = findViewById(R.id.ll_wk_text);
        tv_newversion = findViewById(R.id.tv_newversion);
        tv_update = findViewById(R.id.tv_update);
        privacy_policy = findViewById(R.id.privacy_policy);
        // Locks the activity to the orientation whose layout `getLayoutId` chose.
        if (DeviceUtils.isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Passes `false` to `getAppVersion` and shows the returned text as is.
        mAppVersion.setText(AppContext.getInstance().getAppVersion(false));
        initShare();
        initTbar();
        TextView tv_notice = (TextView) findViewById(R.id.about_us_notice);
        // The notice string holds HTML markup, which `Html.fromHtml` turns into styled text.
        tv_notice.setText(Html.fromHtml(getString(R.string.friendly_notice_content)));

        // 长按图片弹出重置新手引导的确认框
        ((ImageView) findViewById(R.id.iv_img)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showGuideDialog();
                // Returning `true` consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        ((TextView)findViewById(R.id.tv_attention)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToWechatDialog();
            }
        });

        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is the configured web base URL plus a fixed path. `ACTION_VIEW`
                // leaves it to the system to pick an app that opens it.
                Uri uri = Uri.parse(ServerConfig.getWebBaseUrl() + "/web/sitestatic/product/privacy_policy_app.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        initFit(ll_wk_text);
        checkUpdate();
    }

    /**
     * Confirm closes the dialog and then writes 0 to eight stored keys through
     * `BaseApplication.set`, the same call for each key. Cancel only closes the dialog.
     */
    public void showGuideDialog() {
        final CustomAlertDialog waitForFeatureDialog = new CustomAlertDialog(AboutUs.this);
        waitForFeatureDialog
                .setTitle(getString(R.string.ensure_reset_guide))
                .addBtn(1, getString(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.close();
                        // 重置各个新手引导的已展示标记
                        BaseApplication.set("help_guide", 0);
                        BaseApplication.set("Screen_Guide", 0);
                        BaseApplication.set("page_guide", 0);
                        BaseApplication.set("repeal_guide", 0);
                        BaseApplication.set("Pen_Guide", 0);
                        BaseApplication.set("paging_guide", 0);
                        BaseApplication.set("menu_guide", 0);
                        BaseApplication.set("TESTLIB_COPYRIGHT", 0);
                    }
                })
                .addCancel(new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.close();
                    }
                });
        waitForFeatureDialog.show();
    }
}
