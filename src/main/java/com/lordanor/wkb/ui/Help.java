/*
 * Shows the help center in a WebView that is built in code and added to the helppage container.
 * The page it loads carries the logged-in user's id when there is one. Navigation stays on the
 * server's web base URL, and the title bar follows the page title and the WebView history. When a
 * page asks for a file, the pending file-chooser callback is stored and the gallery is opened.
 * onActivityResult forwards results to CropHelper. The CropCallback methods onCancel, onFailed,
 * onCompressed and onPhotoCropped, and the crop handler message, all end in handleCallback, which
 * answers and clears that one callback.
 */
package com.lordanor.wkb.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ShareHelper;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;

import app.crop.CropCallback;
import app.crop.CropHelper;
import app.crop.CropParams2;
import app.config.ServerConfig;

import com.luck.picture.lib.config.PictureMimeType;

public class Help extends Activity implements CropCallback {

    /**
     * Built once, when the instance is constructed, from the login state at that moment. A
     * logged-in user gets "&userid=" plus the id appended after from=2; a logged-out user gets
     * only the from=2 query. Logging in or out while the screen is open does not change the URL
     * this instance loads.
     */
    private final String url = ServerConfig.getWebBaseUrl() + "/shared/helplist/wkbIndex?from=2" + (BaseApplication.getLoginUserBean().isLogin() ? "&userid=" + BaseApplication.getLoginUserBean().getUserid() : "");

    private ProgressWebView mHelp;
    private TitleBar mTitleBar;
    private LinearLayout mHelpPage;
    /**
     * The page's pending file-chooser callback, or null when none is waiting. It is set in
     * onShowFileChooser and cleared by handleCallback, so at most one is held at a time.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    /* 图片裁剪相关 */
    private CropParams2 mCropParams;
    /**
     * Registered with AppContext in handleIntent. It reads the "output" path from the message
     * bundle, parses it into a Uri and passes it to onPhotoCropped. A bundle without "output"
     * gives a null path to Uri.parse.
     */
    private Handler mCropHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String path = bundle.getString("output");
            Uri uri = Uri.parse(path);
            onPhotoCropped(uri);
            return false;
        }
    });

    /**
     * Delivers the result, or null for a cancel or failure, as a one-element array. It then drops
     * the callback, so the page is answered once and any later result with nothing pending is
     * ignored.
     */
    private void handleCallback(Uri uri) {
        if (mFilePathCallbackArray != null) {
            if (uri != null) {
                mFilePathCallbackArray.onReceiveValue(new Uri[]{uri});
            } else {
                mFilePathCallbackArray.onReceiveValue(null);
            }
            mFilePathCallbackArray = null;
        }
    }

    private void initView() {
        initWebViewSettings();
        // Both URL overloads apply the same rule, so links behave the same on either platform
        // path. Returning true means the WebView never loads a link by itself: links under the
        // base URL are loaded here, and every other link is dropped without being opened.
        mHelp.core().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after each page load so the left button's action matches the history at
                // that moment. The page title then replaces the help_center title that showTitle
                // set.
                setLeftBtn();
                mTitleBar.setTitle(mHelp.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(ServerConfig.getWebBaseUrl())) {
                    view.loadUrl(url);
                }
                return true;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith(ServerConfig.getWebBaseUrl())) {
                    view.loadUrl(url);
                }
                return true;
            }

        });
        mHelp.setFileChooseListener(new ProgressWebView.FileChooseListener() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A new request while another is still pending first answers the old one with
                // null, so the old one is not left waiting before it is replaced.
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = filePathCallback;
                importPhotos();
                return true;
            }
        });
        // The load is asynchronous, so showTitle, which runs after this method in onCreate, still
        // sets the first title before any page finishes loading.
        mHelp.core().loadUrl(url);
    }

    private void initWebViewSettings() {
        WebSettings settings = mHelp.core().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setPluginState(WebSettings.PluginState.ON);
    }

    /**
     * Both branches show the same back text and differ only in the click action. With WebView
     * history the button steps back a page; without history it closes the activity. The listener
     * is captured at each call, so it reflects the history when the call was made, not when the
     * button is clicked.
     */
    private void setLeftBtn() {
        if (mHelp.core().canGoBack()) {
            mTitleBar.setLeftText(getString(R.string.back));
            mTitleBar.showLeftText();
            mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelp.core().goBack();
                }
            });
        } else {
            mTitleBar.setLeftText(getString(R.string.back));
            mTitleBar.showLeftText();
            mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void showTitle() {
        mTitleBar.setTitle(getString(R.string.help_center));
        setLeftBtn();
        mTitleBar.setRightText(getString(R.string.share));
        mTitleBar.showRightText();
        mTitleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page URL is read at click time, so sharing sends the page now shown
                // rather than the start URL.
                String url = mHelp.core().getUrl();
                ShareHelper.shareWebPage(Help.this, mHelp.getTitle(), url);
            }
        });
    }

    @Override
    public CropParams2 getCropParams() {
        return mCropParams;
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // The handler is registered before the activity starts, so a crop result that arrives
        // through AppContext reaches mCropHandler.
        AppContext.getInstance().setHandler(mCropHandler);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the image-only gallery with exactly one pick and no camera, preview or crop, and with
     * compression on. The result comes back to onActivityResult under request code 126.
     */
    public void importPhotos() {
        // configure the picture selector and start it
        PictureSelectionModel builder = PictureSelector.create(this).openGallery(PictureMimeType.ofImage());
        builder.theme(R.style.picture_white_style);
        builder.maxSelectNum(1);
        builder.minSelectNum(1);
        builder.selectionMode(1);
        builder.previewImage(false);
        builder.previewVideo(false);
        builder.enablePreviewAudio(false);
        builder.isCamera(false);
        builder.enableCrop(false);
        builder.compress(true);
        builder.minimumCompressSize(2048);
        builder.glideOverride(160, 160);
        builder.previewEggs(false);
        builder.forResult(126);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is passed to CropHelper with this
        // activity as the callback.
        CropHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        handleCallback(null);
    }

    @Override
    public void onCompressed(Uri uri) {
        handleCallback(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help);
        this.mHelpPage = (LinearLayout) findViewById(R.id.helppage);
        this.mHelp = new ProgressWebView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mHelpPage.addView(mHelp, lp);
        this.mTitleBar = (TitleBar) findViewById(R.id.tbar);
        initView();
        showTitle();
        // Created after initView and showTitle, so getCropParams returns null if something calls
        // it before onCreate reaches this line.
        this.mCropParams = new CropParams2(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its container and its child views are cleared before it is
        // destroyed. After this point mHelp must not be used.
        mHelpPage.removeView(mHelp);
        mHelp.core().removeAllViews();
        mHelp.core().destroy();
    }

    @Override
    public void onFailed(String msg) {
        handleCallback(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. While the WebView has history, back steps through it;
        // otherwise the default handling closes the activity.
        if (keyCode == 4 && mHelp.core().canGoBack()) {
            mHelp.core().goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        handleCallback(uri);
    }
}
