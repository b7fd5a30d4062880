/*
 * Hosts a web page listing tests and bridges it to native code. The page calls the jScript
 * interface, which posts messages to a Handler; the Handler either hides the back control or
 * captures part of the page as an image and starts recording through the base class. initData
 * configures the WebView and loads the page with the login token and saved filters;
 * onActivityCreated runs it after onCreateView has found the WebView. isRecording blocks a second
 * capture while one is in progress, and it is cleared when the capture is refused or fails with an
 * IO or memory error.
 */
package com.lordanor.wkb.testlib.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.testlib.Copyright;
import com.lordanor.wkb.testlib.TestInfo;

import app.math.DesCipher;
import app.config.ServerConfig;

import java.io.IOException;

import net.ixrono.utils.nativ.TreasureChest;

public class TestFragment extends BaseFragment {

    TreasureChest chest;
    /**
     * Current page zoom, updated by onScaleChanged and by the page's testinfo call; it multiplies
     * the content height to give the bitmap height in pixels.
     */
    private float webViewScale = 1.0f;
    /**
     * Hides the base class's field; crop2recording hands it to toRecording, which copies it into
     * the base field used to build the Recording intent.
     */
    private TestInfo testInfo;
    private WebView mWebView;
    /**
     * Uses the looper of the thread that constructs the fragment. JavascriptInterface methods run
     * on a WebView thread, so they post here to reach views on this thread.
     */
    private Handler jsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Bundle bundle = message.getData();
            String method = bundle.getString("method");
            switch (method) {
                case "back":
                    String state = bundle.getString("state");
                    eventListener.hideBack(state);
                    break;
                case "crop":
                    int left = bundle.getInt("left");
                    int top = bundle.getInt("top");
                    int width = bundle.getInt("width");
                    int height = bundle.getInt("height");
                    crop2recording(left, top, width, height);
                    break;
            }
            return false;
        }
    });

    /**
     * 截屏到录屏
     */
    private void crop2recording(int left, int top, int width, int height) {
        if (AppContext.getTestlibCopyright() == 0) {
            isRecording.set(false);
            showCopyright();
            return;
        }

        String err = "内存不足, 建议重启app后再试";
        try {
            // Draws the whole page, not only the visible part, into one bitmap; for example, a
            // content height of 2000 at scale 1.5 gives a 3000-pixel-tall bitmap, and large pages
            // can exhaust memory, which the catch below handles.
            int contentHeight = (int) (mWebView.getContentHeight() * webViewScale);
            Bitmap bitmap = Bitmap.createBitmap(mWebView.getWidth(), contentHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            mWebView.draw(c);
            // The crop rectangle comes from the page and must lie inside the full bitmap, or
            // createBitmap throws.
            Bitmap cropbmp = Bitmap.createBitmap(bitmap, left, top, width, height);

            BitmapUtils2.saveBitmapToFile(getActivity(), TestInfo.TEMP_IMGPATH, cropbmp, 100);
            bitmap.recycle();
            // Recording starts only after the image is saved; toRecording may first send the user
            // to log in.
            toRecording(testInfo);
            return;
        } catch (IOException e) {
            err = e.getMessage();
        } catch (OutOfMemoryError e) {
        }
        // Reached on IO or memory errors: err holds the IO message, or the default low-memory text
        // after OutOfMemoryError.
        isRecording.set(false);
        BaseApplication.showToast(err);
    }

    /**
     * 初始化网页
     */
    private void initData() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);

        mWebView.addJavascriptInterface(new JavaScript(), "jScript");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from following any link the page navigates to.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                webViewScale = newScale;
            }
        });

        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();

        String schterm = AppContext.getTestlibCondition("schterm");
        String subject = AppContext.getTestlibCondition("subject");
        // Appends a random number so each load requests a distinct URL.
        String url = ServerConfig.getWebBaseUrl() + "/mobile/wkb/testlib?token=" + loginUserBean.getToken() + "&schterm=" + schterm + "&subject=" + subject + "&" + Math.random();
        mWebView.loadUrl(url);
    }

    /**
     * 显示版权信息
     */
    private void showCopyright() {
        Intent intent = new Intent(getActivity(), Copyright.class);
        intent.putExtra("mode", "dialog");
        intent.putExtra("url", ServerConfig.getWebBaseUrl() + "/shared/helplist/helpconter/731?type=118");
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chest = new TreasureChest();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before any WebView is created, so that draw can paint the whole document, which
        // crop2recording relies on.
        WebView.enableSlowWholeDocumentDraw();
        View view = inflater.inflate(R.layout.fragment_testlib_testlist, container, false);
        mWebView = (WebView) view.findViewById(R.id.webview);
        return view;
    }

    /**
     * js 交互
     */
    class JavaScript {
        @JavascriptInterface
        public String decode(String ori) {
            String result = ori;
            try {
                // Any decryption failure returns the input string unchanged.
                result = DesCipher.desDecrypt(chest.a(), chest.a(), ori);
            } catch (Exception e) {
            }
            return result;
        }

        @JavascriptInterface
        public void hideBack(String state) {
            Bundle bundle = new Bundle();
            Message msg = jsHandler.obtainMessage();
            bundle.putString("method", "back");
            bundle.putString("state", state);
            msg.setData(bundle);
            jsHandler.sendMessage(msg);
        }

        /**
         * Stores the page's filters so the next initData builds its URL with them.
         */
        @JavascriptInterface
        public void saveConditions(String schterm, String subject) {
            AppContext.setTestlibCondition("schterm", schterm);
            AppContext.setTestlibCondition("subject", subject);
        }

        @JavascriptInterface
        public void testinfo(String test, String cost, String vipday, int left, int top, int width, int height, float scale) {
            // Ignores a call while a capture or recording is in progress; the flag is cleared by
            // the base class when Recording returns, or by crop2recording when the capture is
            // refused or fails.
            if (isRecording.get()) {
                return;
            }
            isRecording.set(true);
            testInfo = new TestInfo(test, cost, vipday, TestInfo.TEMP_IMGPATH);
            webViewScale = scale;
            Bundle bundle = new Bundle();
            Message msg = jsHandler.obtainMessage();
            bundle.putString("method", "crop");
            bundle.putInt("left", left);
            bundle.putInt("top", top);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            msg.setData(bundle);
            jsHandler.sendMessage(msg);
        }
    }
}
