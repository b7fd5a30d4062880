/*
 * Runs an in-app browser whose main job is to capture the visible page as an image file and return
 * RESULT_OK to the caller. Ads are removed in two ways: requests whose host or URL matches a
 * resource list get an empty response, and a script injected after each page load deletes matching
 * elements. Three seconds after each followed link, the page HTML is sent back through the
 * JavaScript bridge and scanned for an mp4 address, which can then be imported. Server bookmarks
 * are fetched asynchronously into bookmarkList and a raw JSON string, and are drawn on the home
 * page through JavaScript. mCurrentUrl, set when each page starts, ties these paths together.
 */
package com.lordanor.wkb.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.AppInstallChecker;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.ProgressWebView;

import app.dialog.AnimationLoader;
import app.dialog.CustomAlertDialog;
import app.math.StringUtils;
import app.config.RequestSender;
import app.config.ServerConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebCut extends BaseActivity {
    private final String TAG = "WebCut";

    /**
     * Comparing mCurrentUrl or the WebView's URL with HOME_URL decides whether bookmarks are drawn
     * and whether a bookmark may be deleted.
     */
    private final String HOME = ServerConfig.getWebBaseUrl() + "/static/app/search.html";
    private final String HOME_URL = HOME;
    /**
     * The script's list holds entries of the form "urlRegex$cssSelector" separated by "##". Every
     * entry whose regex matches location.href has all elements matching its selector removed. For
     * example, ".*$div[class*=\"_ad\"]" applies to every page and drops divs whose class contains
     * "_ad". The removal runs once, then every 2000 ms, and again when an input named wd changes.
     */
    private final String ADBLOCK = "javascript:"
            + "var AD_BLOCK_STR = '" +
            ".*$div[id^=\"BAIDU\"]##" +
            ".*$div[id^=\"zmeng_\"]##" +
            ".*$div[class*=\"_ad\"]##" +
            ".*$div[class*=\"ad_\"]##" +
            ".*$div[id*=\"autoInser\"]##" +
            ".*$iframe[src*=\"baidu\"]##" +
            ".*$a[href*=\"cpro.baidu\"]##" +
            "m.mofangge.com$div[style*=\": 0px\"]" +
            "';var AD_LISTS = AD_BLOCK_STR.split('##').filter(function(v) {if (v) return true;});" +
            "function ad_remove(lists) {var local = location.href;for (var a = 0, list; list = lists[a++];) {var sub = list.split('$');if (new RegExp(sub[0]).test(local)) {var selector = sub[1];var obj = document.querySelectorAll(selector);for (var i = 0, item; item = obj[i++];) {item.parentNode.removeChild(item);}}}}" +
            "ad_remove(AD_LISTS);setInterval(function() {ad_remove(AD_LISTS);}, 2000);var ad_input = document.querySelector(\"input[name=wd]\");ad_input && ad_input.addEventListener('change', function() {ad_remove(AD_LISTS);});";

    private String imgUri; // 截图地址
    /**
     * Created in initView on the UI thread. The bridge's search method sends messages here because
     * JavascriptInterface methods run on a background thread, while loadUrl must run on the
     * WebView's thread.
     */
    private Handler loadUrlHandle;
    /**
     * Set in onPageStarted. It is used to skip a repeated navigation to the same URL, as the URL
     * saved with a new bookmark, and to test whether the home page is shown.
     */
    private String mCurrentUrl;

    @Bind(R.id.web_close) TextView mClose;
    @Bind(R.id.web_back) ImageIcon mBack;
    @Bind(R.id.web_forward) ImageIcon mForward;
    @Bind(R.id.web_home) ImageIcon mHome;
    @Bind(R.id.web_location) EditText mLocation;
    @Bind(R.id.web_refresh) ImageIcon mGo;
    @Bind(R.id.web_addbookmark) ImageIcon mAdd;
    @Bind(R.id.web_cut) ImageIcon mCut;
    @Bind(R.id.web_scan) ImageIcon mScan;

    @Bind(R.id.web_wv) ProgressWebView mWebView;
    @Bind(R.id.importvideo) TextView importVideo;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    /**
     * Parsed entries from the last successful query, used only for the duplicate-URL check in
     * checkBookmark.
     */
    private List<Bookmark> bookmarkList;
    /**
     * Raw JSON array text from the last successful query, replayed into the home page by
     * showBookmark.
     */
    private String bookmark;

    @Override
    protected int getLayoutId() {
        return R.layout.act_webcut;
    }

    @Override
    public void initView() {
        Point size = ScreenUtil2.getSize(this);
        int width = size.x;
        int height = size.y;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Only on screens larger than 7 inches is the window shrunk. For example, a 1920x1200
        // screen gives 1536x1080.
        if (ScreenUtils2.getScreenInches(this) > 7) {
            lp.width = (int) (width * 0.8);
            lp.height = (int) (height * 0.9);
            getWindow().setAttributes(lp);
        }

        mModalInAnim = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        mModalOutAnim = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_out);
        // mBaseView comes from BaseActivity and plays the modal entry animation when the activity
        // opens.
        mBaseView.startAnimation(mModalInAnim);

        // This is the path that onCut writes the screenshot to. It is null when the caller passed
        // no extra.
        imgUri = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = mWebView.core().getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 是否允许HTML5的LocalStorage API，默认为false
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Compatibility mode lets some http subresources load on https pages.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 设置Web视图
        mWebView.core().addJavascriptInterface(new JavaScript(), "jScript");
        // The page-finished callback also calls updateButtons, so the back and forward icons are
        // correct once the asynchronous navigation completes.
        mWebView.core().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A null mLocation means unbind has already cleared the views, so the callback
                // does nothing.
                if (url == null || mLocation == null) {
                    return;
                }
                // 去广告, 在setInterval中不断执行去广告
                view.loadUrl(ADBLOCK);
                // 更新按钮
                updateButtons();
                // 首页显示书签
                if(mWebView.core().getUrl()!=null && mWebView.core().getUrl().equals(HOME_URL))
                  showBookmark(view);
                // 显示URL
                if (url.startsWith("file")) {
                    // Local file pages, such as the bundled students page, show a fixed Chinese
                    // proverb instead of their path.
                    mLocation.setText("少壮不努力, 老大徒伤悲");
                } else {
                    mLocation.setText(url);
                    // Runs after every non-file page. Once the launcher is installed, it replaces
                    // the page with a local file URL. That page finishes on the file branch, so it
                    // does not trigger this again.
                    checkTianyu();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 当前URL
                super.onPageStarted(view, url, favicon);
                mCurrentUrl = url;
                // Hides the import button so that an mp4 found on the previous page is not offered
                // for the new one.
                hideMp4Tools();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String host = request.getUrl().getHost();
                // On API 21 and later, only the host is matched against the ad list. An empty
                // response with null MIME type, encoding and stream stops the request.
                if (host != null && hasAd(host)) {
                    return new WebResourceResponse(null, null, null); // 空的响应，用来拦截广告请求！
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The older overload receives the full URL, so list entries can also match paths
                // and query strings.
                if (hasAd(url)) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 基础判断
                if (!url.startsWith("http")) {
                    // Returning true without loading anything drops every non-http scheme.
                    return true;
                }

                Log.i(TAG, "shouldOverrideUrlLoading:" + url);

                // Returning true drops URLs containing either substring without loading them.
                if (url.contains("dkqapp") || url.contains("vipshop")) {
                    return true;
                }

                // sosoti 改为跳转到 tiku.cn
                if (url.contains("www.sosoti.com")) {
                    // Pages from this host are replaced by a fixed address, which loads through
                    // the same callback.
                    String url2 = "http://www.tiku.cn/";
                    view.loadUrl(url2);
                    return true;
                }

                // 延时3秒后查找页面中的mp4地址
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passing null starts the first phase of searchMp4, which asks the page
                        // for its HTML. This is scheduled before the same-URL check, so it also
                        // runs when that check goes back.
                        searchMp4(null);
                    }
                }, 3000L);

                // 与当前URL相同则后退
                if (mCurrentUrl != null && url != null && url.equals(mCurrentUrl)) {
                    // A link to the page that has already started, such as a redirect pointing
                    // back to itself, goes back in history instead of reloading.
                    mWebView.core().goBack();
                    return true;
                }

                // 默认网页内跳转
                view.loadUrl(url);
                // Loads the URL in this same view and returns true, so the default handling does
                // not load it a second time.
                return true;
            }
        });

        loadUrlHandle = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle data = msg.getData();
                String url = data.getString("url");
                mWebView.core().loadUrl(url);
                return false;
            }
        });

        importVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the mp4 address stored by showMp4Tools. An empty or null tag does
                // nothing.
                String url = (String) v.getTag();
                if(!TextUtils.isEmpty(url)) {
                    ImportManager.getInstance().importMedia("video/mp4", url, "");
                    BaseApplication.showToast("已添加到白板");
                }
            }
        });
        // The query must come first: it creates an empty bookmarkList before the network reply
        // arrives, and checkBookmark iterates that list.
        queryBookmark();
        onGoHome();
    }

    // 已安装天宇启动器时加载本地学生页面
    private void checkTianyu() {
        // This is an installed-package check by package name, done on every non-file page load.
        if(AppInstallChecker.isPackageInstalled(this, "com.whty.eschoolbag.launcher")) {
            String mlocation ="file:///android_asset/resource/students.html";
            mWebView.core().loadUrl(mlocation);
        }
    }

    private void hideMp4Tools() {
        importVideo.setVisibility(View.GONE);
    }

    private void showMp4Tools(String mp4) {
        // The URL travels in the view's tag, so the import listener reads the most recent match.
        importVideo.setTag(mp4);
        importVideo.setVisibility(View.VISIBLE);
    }

    /**
     * Works in two phases. With null, it injects script that calls the bridge's html method with
     * the page's inner HTML. That call comes back here on the bridge thread with the text, which
     * is then scanned.
     */
    private void searchMp4(String html) {
        // 通过js拿到DOM的HTML, 然后在APP端分析Mp4文件地址
        if (html == null) {
            mWebView.core().loadUrl("javascript:window.jScript.html('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            return;
        }

        Pattern pattern = Pattern.compile("(http|https)://[^\\s]+\\.mp4");
        Matcher m = pattern.matcher(html);
        if (!m.find()) {
            return;
        }

        final String url = m.group();
        if (!TextUtils.isEmpty(url)) {
            // This method runs on the bridge thread, so showing the button is posted to the UI
            // thread.
            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    showMp4Tools(url);
                }
            }));
        }
    }

    private boolean hasAd(String url) {
        // The list is read from resources on every call, and each request is checked against it.
        // The test is a plain substring match, so an entry matches any host or URL containing it.
        String[] advs = getResources().getStringArray(R.array.adblock);
        for (String adv : advs) {
            if (url.contains(adv)) {
                return true;
            }
        }

        return false;
    }

    private void updateButtons() {
        // Each button's icon switches between the active and blurred drawable, depending on the
        // current history state.
        if (mWebView.core().canGoBack()) {
            mBack.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.web_back));
        } else {
            mBack.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.web_back_blur));
        }

        if (mWebView.core().canGoForward()) {
            mForward.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.web_forward));
        } else {
            mForward.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.web_forward_blur));
        }
    }

    /**
     * 设置后退
     */
    @OnClick(R.id.web_back)
    public void onBack() {
        mWebView.core().goBack();
        updateButtons();
    }

    /**
     * 前进到下一页
     */
    @OnClick(R.id.web_forward)
    public void onForward() {
        mWebView.core().goForward();
        updateButtons();
    }

    /**
     * 前往首页
     */
    @OnClick(R.id.web_home)
    public void onGoHome() {
        mWebView.core().loadUrl(HOME_URL);
        updateButtons();
    }

    /**
     * 刷新
     */
    @OnClick(R.id.web_refresh)
    public void onRefresh() {
        String url = mLocation.getText().toString();
        // 没有http，就手动加上
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        mWebView.core().loadUrl(url);
        updateButtons();
    }

    @OnClick(R.id.web_addbookmark)
    public void onAddBookmark() {
        final CustomAlertDialog alert = new CustomAlertDialog(this);
        alert.setTitle(getString(R.string.save_bookmark));
        alert.addCancel();
        alert.addInput(getString(R.string.bookmark_input_hint), 0x10, true);
        alert.addBtn(2, getString(R.string.save), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                String title = dialog.getText();
                if (!TextUtils.isEmpty(title)) {
                    // The bookmark is saved under mCurrentUrl, the last page started, not the text
                    // in the address field.
                    saveBookmark(title, mCurrentUrl);
                    dialog.close();
                } else {
                    BaseApplication.showToast(getString(R.string.content_air));
                }
            }
        });
        alert.show();
        String title = mWebView.getTitle();
        // The dialog is prefilled after show with the page title, cut to its first 16 characters.
        // For example, a 20-character title keeps 16.
        alert.setText(title.length() > 0x10 ? title.substring(0, 0x10) : title);
    }

    @OnClick(R.id.web_cut)
    public void onCut() {
        try {
            Log.d("TAG", imgUri);
            mWebView.showWaiting();
            // Enabling the drawing cache lets getDrawingCache return a bitmap of the WebView's
            // current view. The bitmap is written to imgUri at quality 100.
            mWebView.core().setDrawingCacheEnabled(true);
            Bitmap bmp = mWebView.core().getDrawingCache();
            BitmapUtils2.saveBitmapToFile(this, imgUri, bmp, 100);
            mWebView.core().setDrawingCacheEnabled(false);
            mWebView.hideWaiting();
            // Only a successful save closes with RESULT_OK. On IOException, the cache is turned
            // off, a toast is shown and the activity stays open.
            close(true);
        } catch (IOException e) {
            Log.d("TAG", e.getMessage());
            mWebView.core().setDrawingCacheEnabled(false);
            mWebView.hideWaiting();
            BaseApplication.showToast(getString(R.string.save_fail));
        }
    }

    private void close(boolean result) {
        // 退出之前，还原成首页
        mWebView.core().loadUrl(HOME_URL);
        if (result) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item and the back key close the activity without a result, rather than
        // stepping back through web history.
        if (item.getItemId() == android.R.id.home) {
            close(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.web_close)
    public void onClose() {
        close(false);
    }

    public void open(String url) {
        mWebView.core().loadUrl(url);
    }


    /**
     * 扫二维码
     */
    @OnClick(R.id.web_scan)
    public void webScan() {
        Intent intent = new Intent(this, Scan.class);
        // 0x403 is the request code that onActivityResult matches.
        startActivityForResult(intent, 0x403);
    }

    @Override
    protected void onActivityResult(int reqcode, int rescode, Intent data) {
        super.onActivityResult(reqcode, rescode, data);
        // A null intent, for example when the scan returns no data, is ignored.
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (reqcode == 0x403) {
            String result = bundle.getString("result");
            // Only http results are handled. An address ending in ".mp4" (in any case) is imported
            // directly. A URL with the checked prefix that contains detailvideo or videodetail is
            // imported from its text. Any other http address opens here and keeps the activity
            // open. Both import paths then close without a result.
            if (result != null && result.startsWith("http")) {
                if (result.toLowerCase().endsWith(".mp4")) {
                    ImportManager.getInstance().importMedia("video/mp4", result, "");
                } else if (result.startsWith("https://www.portal.example") && (result.contains("detailvideo") || result.contains("videodetail"))) {
                    ImportManager.getInstance().importVideoFromText(result);
                }
                else {
                    open(result);
                    return;
                }

                close(false);
            }
        }
    }

    /**
     * 跟JS交互时用到的方法  不能混淆
     */
    class JavaScript {
        /**
         * Receives the HTML sent by the script that searchMp4 injects.
         */
        @JavascriptInterface
        public void html(String html) {
            // 开始使用Regex解析视频地址
            searchMp4(html);
        }

        @JavascriptInterface
        public void search(String target) {
            Bundle bd = new Bundle();
            Message msg = loadUrlHandle.obtainMessage();
            // The text is URL-encoded into a Baidu query. For example, "a b" becomes wd=a%20b. The
            // load goes through loadUrlHandle because this runs off the UI thread.
            bd.putString("url", "https://www.baidu.com/s?wd=" + Uri.encode(target));
            msg.setData(bd);
            loadUrlHandle.sendMessage(msg);
        }

        @JavascriptInterface
        public void deleteBookmark(String bmid) {
            // 书签只在首页显示, 仅首页可删除书签
            String current = mCurrentUrl;
            // Deletion is refused unless the current page is the home page, the only page where
            // bookmarks are drawn.
            if (current == null || !current.equals(HOME_URL)) {
                return;
            }
            RequestSender.deleteBookmark(AppContext.getToken(), bmid, new AsyncHttpResponseHandler() {

                // Bookmarks are queried again on both failure and success, so the list and page
                // reflect the server's state either way.
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    RequestSender.queryBookmarks(AppContext.getToken(), queryHandler);
                }

                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    RequestSender.queryBookmarks(AppContext.getToken(), queryHandler);
                }
            });
        }
    }



    /**
     * Holds one bookmark, filled from the BMID, URL and DESC keys of the server reply. Its setters
     * return this so they can be chained.
     */
    class Bookmark {
        int bmid;
        String url;
        String desc;

        public int getBmid() {
            return bmid;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }

        public Bookmark setBmid(int bmid) {
            this.bmid = bmid;
            return this;
        }


        public Bookmark setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Bookmark setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    private void queryBookmark() {
        // Starts with an empty list so checkBookmark can run before the asynchronous reply
        // arrives.
        bookmarkList = new ArrayList<Bookmark>();
        RequestSender.queryBookmarks(AppContext.getToken(), queryHandler);
    }

    private AsyncHttpResponseHandler saveHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            BaseApplication.showToast(getString(R.string.save_fail));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            BaseApplication.showToast(getString(R.string.favorited));
            // Querying again after a save lets the duplicate check and the home page see the new
            // entry.
            RequestSender.queryBookmarks(AppContext.getToken(), queryHandler);
        }
    };
    private AsyncHttpResponseHandler queryHandler = new AsyncHttpResponseHandler() {
        // Expects a JSON object with a "code" and a "data" array. Any code other than 1 leaves the
        // previous list and string unchanged. With code 1, both are replaced, even when the array
        // is empty. The entries are redrawn only when the array is non-empty and the home page is
        // current.
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String content = new String(response);
            try {
                JSONObject jobject = new JSONObject(content);
                int code = jobject.getInt("code");
                if (code == 1) {
                    bookmarkList = new ArrayList<Bookmark>();
                    JSONArray jsonArray = jobject.getJSONArray("data");
                    bookmark = jsonArray.toString();
                    if(jsonArray.length()>0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = (JSONObject) jsonArray.get(i);
                            Bookmark entry = new Bookmark();
                            entry.setBmid(item.getInt("BMID"));
                            entry.setUrl(item.getString("URL"));
                            entry.setDesc(item.getString("DESC"));
                            bookmarkList.add(entry);
                        }
                        if (mCurrentUrl != null && mCurrentUrl.equals(HOME_URL)) {
                            Log.i(TAG, bookmark);
                            showBookmark(mWebView.core());
                        }
                    }
                }
            } catch (JSONException e) {
                // The list is replaced before parsing, so a malformed entry leaves it holding only
                // the entries read before the error.
                Log.d(TAG, e.getMessage());
            }
        }

        // A failed query is ignored, and the previous bookmarks stay in place.
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
        }
    };

    private void saveBookmark(String title, String url) {
        if (title == null || url == null)
            return;

        // A URL already in bookmarkList is skipped without any message to the user.
        if (!checkBookmark(url)) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("DESC", title);
        requestParams.put("URL", url);
        RequestSender.addBookmark(AppContext.getToken(), saveHandler, requestParams);
    }

    private boolean checkBookmark(String url) {
        for (Bookmark entry : bookmarkList) {
            if (entry.getUrl().equals(url))
                return false;

        }
        return true;
    }

    private void showBookmark(WebView webView) {
        if (!StringUtils.isEmpty(bookmark)) {
            try {
                JSONArray bookmarks = new JSONArray(bookmark);
                if(bookmarks.length()>0) {
                    for (int i = 0; i < bookmarks.length(); i++) {
                        // 转义后放入JS单引号字符串
                        String item = bookmarks.getString(i).replace("\\", "\\\\").replace("'", "\\'");
                        // Each bookmark is passed separately to the page's showBookmark function,
                        // with one loadUrl call per entry.
                        webView.loadUrl("javascript:showBookmark('" + item + "');");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
