/*
 * Shows the privacy policy in a web view inside a window sized from the screen, with agree and
 * disagree buttons. onCreate inflates the layout and sizes and animates the window in initPage,
 * and only then binds the button handlers. Each button sets result code 9001 with a "flag" extra
 * of "1" for agree or "0" for disagree, then finishes.
 */
package com.lordanor.wkb.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.AnimationLoader;
import app.config.ServerConfig;

/**
 * Extends the plain Activity, not BaseActivity, so it inflates and binds its own views.
 */
public class PrivacyPolicy extends Activity {
    protected View contentView;
    private AnimationSet animation;
    private ProgressWebView webView;
    private TitleBar titleBar;

    protected int getLayoutId() {
        return R.layout.act_privacy;
    }

    @OnClick(R.id.btnAgree)
    public void agree() {
        Intent intent = new Intent();
        intent.putExtra("flag", "1");
        // The result only reaches a caller that started this page for a result. Such a caller can
        // tell agree from disagree by the "flag" extra.
        setResult(9001, intent);
        finish();
    }

    public void initPage() {
        // applyWindowSize uses contentView, so the layout id must be non-zero for the steps below
        // to work.
        if (getLayoutId() != 0) {
            contentView = View.inflate(this, getLayoutId(), null);
            setContentView(contentView);
        }

        applyWindowSize();

        titleBar = (TitleBar)findViewById(R.id.tbar);
        titleBar.setTitle("示例应用隐私协议");
        webView = (ProgressWebView)findViewById(R.id.webview);
        // The policy page URL is the server's web base URL plus a fixed path.
        webView.core().loadUrl(ServerConfig.getWebBaseUrl() + "/web/sitestatic/product/foodie/privacy_policy_app_guide.html");
    }

    protected void applyWindowSize() {
        // The window takes 60% of the screen width and 70% of its height. If that is taller than
        // wide, the two values swap so the window is always at least as wide as it is tall. On a
        // 1080 x 1920 screen, 648 and 1344 become width 1344 and height 648. On 1920 x 1080, 1152
        // and 756 are kept as they are.
        Point size = ScreenUtil2.getSize(this);
        int width = size.x;
        int height = size.y;

        android.view.WindowManager.LayoutParams param = this.getWindow().getAttributes();
        int country_width = (int)((double)width * 0.6D);
        int country_height = (int)((double)height * 0.7D);
        if (country_height <= country_width) {
            param.width = country_width;
            param.height = country_height;
        } else {
            param.height = country_width;
            param.width = country_height;
        }

        this.getWindow().setAttributes(param);
        // The root view gets the same pixel size as the window and plays the modal_in animation as
        // it appears.
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(param.width, param.height);
        this.animation = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        this.contentView.startAnimation(this.animation);
        this.contentView.setLayoutParams(frame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initPage();
        // Binding comes after initPage because the buttons exist only once the content view is
        // set.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding clears nothing in this class, since its binder holds no fields.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.btnUnagree)
    public void unagree() {
        Intent intent=new Intent();
        intent.putExtra("flag", "0");
        setResult(9001, intent);
        finish();
    }
}
