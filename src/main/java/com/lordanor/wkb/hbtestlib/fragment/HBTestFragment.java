/*
 * Hosts a question-library web page in a WebView and turns calls from its JavaScript into native
 * actions. initData configures the WebView, registers a JavaScript object under the name "jScript"
 * and loads the page with the user's name and mobile in the query. The JavaScript callbacks store
 * a new HBTestInfo in the shared testInfo field and post a Message whose "method" key selects the
 * work. jsHandler then runs that work on the looper of the thread that built the fragment. A
 * "crop" request captures part of the rendered page to an image file before recording starts.
 */
package com.lordanor.wkb.hbtestlib.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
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
import com.lordanor.wkb.hbtestlib.Copyright;
import com.lordanor.wkb.hbtestlib.model.HBTestInfo;
import com.lordanor.wkb.testlib.TestInfo;
import com.lordanor.wkb.util.BitmapUtils2;

import app.config.ServerConfig;
import app.math.DesCipher;

import java.io.IOException;

import net.ixrono.utils.nativ.TreasureChest;

public class HBTestFragment extends HBBaseFragment {
    /**
     * Written by the JavaScript callbacks and read by jsHandler when recording starts, so it only
     * ever holds the most recent request.
     */
    private HBTestInfo testInfo;
    private WebView mWebView;
    /**
     * Page zoom, updated by onScaleChanged or set by the page through testinfo; it multiplies the
     * content height when the page is drawn to a bitmap.
     */
    private float webViewScale = 1;
    private TreasureChest chest;

    private void initData() {
        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setPluginState(WebSettings.PluginState.ON);
        // Script on the page reaches the methods of the JavaScript inner class through the global
        // name jScript.
        mWebView.addJavascriptInterface(new JavaScript(), "jScript");

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                webViewScale = newScale;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading any link the page navigates to, so
                // it stays on the URL loaded below.
                return true;
            }
        });

        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        String account = loginUserBean.getUsername();
        String mobile = loginUserBean.getUsertitle();
        // The trailing Math.random() value makes the query string differ on every load. Account
        // and mobile are URI-encoded, so spaces or & in them cannot break the query.
        mWebView.loadUrl(ServerConfig.getTestlibUrl() + "?nickname=" + Uri.encode(account) + "&mobile=" + Uri.encode(mobile) + "&" + Math.random());
    }

    private void showCopyright() {
        Intent copright = new Intent(getActivity(), Copyright.class);
        copright.putExtra("mode", "dialog");
        copright.putExtra("url", ServerConfig.getWebBaseUrl() + "/shared/helplist/helpconter/731?type=118");
        startActivity(copright);
    }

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
            // Content height is in page units, and scaling converts it to pixels: 2000 at scale
            // 1.5 gives a 3000-pixel-tall bitmap.
            int contentHeight = (int) (mWebView.getContentHeight() * webViewScale);
            Bitmap bitmap = Bitmap.createBitmap(mWebView.getWidth(), contentHeight, Bitmap.Config.ARGB_8888);
            // Drawing the whole document, not just the visible area, relies on
            // enableSlowWholeDocumentDraw having been called in onCreateView.
            mWebView.draw(new Canvas(bitmap));
            // The crop rectangle must lie inside the full bitmap; otherwise createBitmap throws
            // IllegalArgumentException, which neither catch below handles.
            Bitmap cropbmp = Bitmap.createBitmap(bitmap, left, top, width, height);
            BitmapUtils2.saveBitmapToFile(getActivity(), TestInfo.TEMP_IMGPATH, cropbmp, 100);
            bitmap.recycle();
            // Seconds since the epoch plus one hour, so 1,700,000,000 becomes 1,700,003,600.
            long limitStartTime = System.currentTimeMillis() / 1000 + 3600;
            toRecording(testInfo, true, true, limitStartTime);
            return;
        } catch (IOException e) {
            err = e.getMessage();
        } catch (OutOfMemoryError e) {
        }
        // Reached only on failure. An IOException supplies its own message, while OutOfMemoryError
        // keeps the low-memory text set above; in both cases the recording flag is reset.
        isRecording.set(false);
        BaseApplication.showToast(err);
    }

    /**
     * JavaScript interface methods run on a background thread, so they post here. This Handler has
     * no explicit Looper, so it uses the one of the thread that constructs the fragment.
     */
    private Handler jsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Every sender sets "method"; a message without it would make this switch throw
            // NullPointerException. Unknown method names fall through and do nothing.
            switch (bundle.getString("method")) {
                case "record":
                    long limitStartTime = System.currentTimeMillis() / 1000 + 3600;
                    toRecording(testInfo, true, false, limitStartTime);
                    break;
                case "crop":
                    crop2recording(bundle.getInt("left"), bundle.getInt("top"), bundle.getInt("width"), bundle.getInt("height"));
                    break;
                case "back":
                    String state = bundle.getString("state");
                    eventListener.hideBack(state);
                    break;
            }
            // Returning false lets Handler.handleMessage also run, and the plain Handler's version
            // of it does nothing.
            return false;
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initData so that decode can use it as soon as the loaded page starts
        // calling into jScript.
        chest = new TreasureChest();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be called before any WebView is created in the process, so it comes before
        // inflating the layout that contains one.
        WebView.enableSlowWholeDocumentDraw();
        View view =  inflater.inflate(R.layout.fragment_testlib_testlist, container, false);
        mWebView = (WebView) view.findViewById(R.id.webview);
        return view;
    }

    class JavaScript {

        /***
         * 接收js截屏
         *
         * @param left
         *            起始左坐标
         * @param top
         *            起始上坐标
         * @param width
         *            需要截屏的宽度
         * @param height
         *            需要截屏的高度
         **/
        @JavascriptInterface
        public void testinfo(String tlid, String IPALYMONEY, String IPTESTNUM,
                             int left, int top, int width, int height, float scale) {

            // Ignores a new capture while one is in progress; each failure path of crop2recording
            // clears the flag again.
            if (isRecording.get())
                return;

            // 设置正在录像
            isRecording.set(true);

            // IPALYMONEY becomes the money value and IPTESTNUM the vipday value; the image path is
            // the same temporary file that crop2recording writes.
            testInfo = new HBTestInfo(tlid, IPALYMONEY, IPTESTNUM,
                    TestInfo.TEMP_IMGPATH);

            // The scale sent by the page replaces the one tracked by onScaleChanged for the coming
            // crop.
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

        /**
         * 保存录屏解答的题目ID和图片
         *
         * @param TLID      题目ID
         * @param picpath   图片
         */
        @JavascriptInterface
        public void takeRecord(int TLID, String picpath, String money) {
            // Unlike testinfo, this neither checks nor sets the recording flag, and it passes the
            // page's own picture path; vipday is fixed at "0".
            testInfo = new HBTestInfo(String.valueOf(TLID), money, "0", picpath);
            Bundle bundle = new Bundle();
            Message msg = jsHandler.obtainMessage();
            bundle.putString("method", "record");
            bundle.putBoolean("is_library", true);
            msg.setData(bundle);
            jsHandler.sendMessage(msg);
        }

        /***
         * 解码
         * */
        @JavascriptInterface
        public String decode(String desc) {
            String deValue = desc;

            try {
                // On any exception the input string is returned unchanged.
                deValue = DesCipher.desDecrypt(chest.a(), chest.a(), desc);
            } catch (Exception e) {
            }

            return deValue;
        }

        /***
         * 保存题库年级科目
         * */
        @JavascriptInterface
        public void saveConditions(String schterm, String subject) {
            // Both values are stored under fixed keys, so each call overwrites the previous pair.
            AppContext.setTestlibCondition("schterm", schterm);
            AppContext.setTestlibCondition("subject", subject);
        }

        /***
         * 是否隐藏返回按钮
         * */
        @JavascriptInterface
        public void hideBack(String pic) {
            // Forwarded through jsHandler so that eventListener.hideBack receives the state on the
            // handler's thread.
            Bundle bundle = new Bundle();
            Message msg = jsHandler.obtainMessage();
            bundle.putString("method", "back");
            bundle.putString("state", pic);
            msg.setData(bundle);
            jsHandler.sendMessage(msg);
        }
    }
}
