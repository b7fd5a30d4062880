/*
 * Decides from server JSON whether to fetch and show a launch-screen ad and a main-screen popup
 * ad, caches the launch image as a PNG in a folder under the external cache directory, and routes
 * ad links to the matching activities. Per-slot counters live in BaseApplication key-value storage
 * as "id:count" strings; when the stored id differs from a new ad id, that slot's counters are
 * reset and, for the launch slot, the cached image folder is deleted. For the launch ad,
 * handleLaunchAdResponse stores the jump fields and id, then loadLaunchAd preloads the image with
 * Glide and saveLaunchAdImage writes it, after which callers read the getters.
 */
package com.lordanor.wkb.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.AdDetail;
import com.lordanor.wkb.ad.ui.InviteFriendActivity;
import com.lordanor.wkb.ad.ui.MainAdPop;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.uri.UriParser;
import com.lordanor.wkb.ui.WebDetail;
import com.lordanor.wkb.importer.Theme6Main;

import app.config.RequestSender;
import app.math.Md5Utils;
import app.config.ServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHelper {
    private static final String TAG = "AdHelper";
    private static final String FILE_DIR = "launch_ad";
    /**
     * Launch image file: set by initCacheDir to what FileUtils3.getFirstFile returns for the cache
     * folder, or by loadLaunchAd to the ad-id path before its download completes.
     */
    private File adFile;
    private String adId;
    private String imageUrl;
    private String jumpType;
    private String jumpUrl;
    private Context context;

    /**
     * Scanning the folder here lets getAdFile return an image saved on an earlier run before any
     * response is handled.
     */
    public AdHelper(Context context) {
        this.context = context;
        initCacheDir();
    }

    @NonNull
    private static Intent createInviteIntent(Context context, String adId) {
        Intent intent = new Intent(context, InviteFriendActivity.class);
        intent.putExtra("adid", adId);
        intent.putExtra("type", 0);
        return intent;
    }

    @NonNull
    private static Intent createWebIntent(Context context, String uri, String adId) {
        Intent intent = new Intent(context, WebDetail.class);
        intent.putExtra("url", uri);
        intent.putExtra("adid", adId);
        return intent;
    }

    /**
     * Picks the first entry whose type fits the screen-size class, falling back to entry 0: with
     * getScreenSize() 8.0 it looks for "10", with 5.5 for "12". Every entry scanned must have
     * "type" and the chosen one "url", else JSONException propagates to loadLaunchAd's handler;
     * the caller ensures the array is non-empty.
     */
    private String findAdUrl(JSONArray jsonArray) throws JSONException {
        // 屏幕尺寸大于7时取type为10的图片，否则取12
        if (AppContext.getScreenSize() > 7.0f) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String type = object.getString("type");
                if ("10".equals(type)) {
                    return object.getString("url");
                }
            }
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String type = object.getString("type");
                if ("12".equals(type)) {
                    return object.getString("url");
                }
            }
        }
        // 找不到就用第一个
        return jsonArray.getJSONObject(0).getString("url");
    }

    /**
     * The intent is built on the application context but started from the caller's context.
     */
    private static void openAccountInput(Context context) {
        // 直接打开登陆界面
        Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
        context.startActivity(intent);
    }

    /**
     * Requests a redirect code from the server with the current token and the link's redirect
     * type, then opens the ad page through the appredirect URL built from that code. The
     * string-result and error callbacks do nothing, so in those cases no page opens.
     */
    private static void loginThenOpenAd(final Context context, final UriParser.LinkParams params, final String adId) {
        RequestSender.send(AppContext.getToken(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(String string) {

            }

            @Override
            public void onResult(JSONObject object) {
                try {
                    // A response without redirectCode throws here and the ad is not opened.
                    String code = object.getString("redirectCode");
                    String url = ServerConfig.getWebBaseUrl() + "/system/login/appredirect?code=" + code;
                    openAdDetail(context, url, params, adId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {

            }
        }), params.getRedirectType());
    }

    // 保存启动页广告图片到外部缓存
    private void saveLaunchAdImage(BitmapDrawable resource) {
        Log.i(TAG, adFile.getPath());
        // 先删除原来的文件
        FileUtils3.deleteDirectory(adFile);
        // Writes only if the old file is gone after the delete; PNG is lossless, so the quality
        // argument of 100 has no effect.
        if (!adFile.exists()) {
            try {
                adFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(adFile);
                resource.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                Log.i(TAG, "图片保存成功");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a counter for a new ad: resetAdCounter(k, "42") stores "42:0", so getShowTimes
     * returns 42 and getClickTimes returns 0.
     */
    public static void resetAdCounter(String key, String adId) {
        BaseApplication.set(key, adId + ":0");
    }

    private void loadLaunchAd(JSONObject data) {
        try {
            // Clearing then rescanning means any file left in the folder counts as cached and
            // skips the download; handleLaunchAdResponse deletes the folder first when the ad
            // changed, so a new ad reaches the download.
            adFile = null;
            initCacheDir();
            if (adFile != null) {
                // 有缓存就不下载了
                return;
            }
            String adId = data.getString("adid");
            JSONArray images = data.getJSONArray("images");
            // An empty array would make findAdUrl's index-0 fallback throw, so it returns here
            // with no new image.
            if (images == null || images.length() <= 0) {
                // 没有图片，也还是原来的没变
                return;
            }
            // For ad id 42 this is <external cache>/launch_ad/42.png; adFile holds this path from
            // here on, before the asynchronous download writes it.
            adFile = new File(context.getExternalCacheDir() + File.separator + FILE_DIR + File.separator + adId + ".png");

            if (adFile.exists()) {
                // 如果本地已存在启动页广告，则直接使用不再下载
                return;
            }
            imageUrl = findAdUrl(images);
            RequestOptions options = new RequestOptions();
            // RESOURCE keeps the decoded image in Glide's disk cache, so a later load of the same
            // url with these options can reuse it.
            options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            // Loading through the application context keeps the request independent of any
            // activity's lifecycle.
            RequestBuilder<Drawable> requestBuilder = Glide.with(BaseApplication.context()).load(imageUrl);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false keeps Glide's default failure handling; no file is written.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Log.i(TAG, "onResourceReady" + resource.getClass().getSimpleName());
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                    saveLaunchAdImage(bitmapDrawable);
                    return false;
                }
            });
            requestBuilder.apply(options);
            // preload fetches and decodes without a view; onResourceReady above then writes the
            // file.
            requestBuilder.preload();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false only for an empty url; every other url returns true, even when nothing matches
     * and only Theme6Main (if show6) or nothing starts. Slot 0 holds Theme6Main when show6 is set,
     * slot 1 the ad target.
     */
    public static boolean openAdUrl(Context context, String url, String adId, boolean show6) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        Log.i(TAG, "scheme:" + scheme + "--url:" + url);
        Intent[] intents = new Intent[2];
        if (show6) {
            intents[0] = new Intent(context, Theme6Main.class);
        }
        // Only the http, https and wkb schemes are handled; a url with no scheme goes straight to
        // the start step with slot 1 empty.
        if (!TextUtils.isEmpty(scheme)) switch (scheme) {
            case "http":
            case "https":
                // Links with an activity parameter are opened by openAdLink itself, which leaves
                // slot 1 empty; Theme6Main is started first so the ad page still opens on top.
                if (UriParser.hasActivityParam(url)) {
                    if (show6) {
                        context.startActivity(intents[0]);
                        intents[0] = null;
                    }
                    openAdLink(context, url, adId);
                } else {
                    intents[1] = createWebIntent(context, url, adId);
                }
                break;
            case "wkb":
                // Only the vipShare path is recognised: signed-in users get the invite screen,
                // others the page named by the nologin query parameter, or nothing when it is
                // absent.
                if (!TextUtils.isEmpty(path)) switch (path) {
                    case "/wkbCenter/vipShare":
                        if (BaseApplication.getLoginUserBean().isLogin()) {
                            intents[1] = createInviteIntent(context, adId);
                        } else {
                            // 未登录则打开nologin参数指定的网页
                            String loginUrl = uri.getQueryParameter("nologin");
                            if (!TextUtils.isEmpty(loginUrl)) {
                                intents[1] = createWebIntent(context, loginUrl, adId);
                            }
                        }
                        break;
                }
                break;
        }
        // With both slots set, startActivities builds a back stack with the ad target on top of
        // Theme6Main, so leaving the ad returns there. Example: show6 true and a plain https link
        // gives [Theme6Main, WebDetail].
        if (intents[0] != null && intents[1] != null) {
            context.startActivities(intents);
        } else {
            if (intents[1] != null) {
                context.startActivity(intents[1]);
            }
            if (intents[0] != null) {
                context.startActivity(intents[0]);
            }
        }
        return true;
    }

    /**
     * Returns true when the id part of the stored launch show counter equals adId; otherwise
     * resets both launch counters to "adId:0" and returns false. Example: stored "41:3" and adId
     * "42" give "42:0" in both keys and false. With nothing stored the id part reads as 0. adId
     * must parse as an int, else NumberFormatException, which the callers' JSONException handler
     * does not catch.
     */
    private boolean checkLaunchAdQuota(String adId) {
        int showTimes = getShowTimes("sp_launch_ad_show_times");
        if (showTimes == Integer.parseInt(adId)) {
            // 记录的还是同一个广告
            return true;
        } else {
            // 换了新广告，计数重置为0
            resetAdCounter("sp_launch_ad_show_times", adId);
            resetAdCounter("sp_launch_ad_click_times", adId);
            return false;
        }
    }

    /**
     * The file name is the MD5 of the url under DCIM/Camera, so the same url always maps to the
     * same file and a repeat save only shows the toast.
     */
    public static void saveImageToGallery(final Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            // url为空直接返回
            return;
        }
        final String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + Md5Utils.md5(url) + ".png";
        final File file = new File(path);
        if (file.exists()) {
            // 图片在相册里已存在
            BaseApplication.showToast("图片已保存");
        } else {
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            RequestBuilder<Drawable> requestBuilder = Glide.with(BaseApplication.context()).load(url);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Checked again because the load completes asynchronously and an earlier call
                    // for the same url may have written the file meanwhile.
                    if (file.exists()) {
                        // 图片在相册里已存在
                        BaseApplication.showToast("图片已保存");
                        return false;
                    }
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                    try {
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        // Adds the saved image to MediaStore; the scan broadcast below asks the
                        // media scanner to index the file path as well.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                path, file.getName(), null);
                        // 最后通知图库更新
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        context.sendBroadcast(intent);
                        BaseApplication.showToast("图片已保存");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            requestBuilder.apply(options);
            requestBuilder.preload();

        }
    }

    /**
     * Each flag becomes true only when its parameter is exactly "1"; the activity parameter
     * travels as "messageId".
     */
    private static void openAdDetail(Context context, String url, UriParser.LinkParams params, String adId) {
        Intent intent = new Intent(context, AdDetail.class);
        intent.putExtra("url", url);
        intent.putExtra("isshare", isTrueFlag(params.getShare()));
        intent.putExtra("islogin", isTrueFlag(params.getLogin()));
        intent.putExtra("isvertical", isTrueFlag(params.getVertical()));
        intent.putExtra("messageId", params.getActivity());
        intent.putExtra("adid", adId);
        context.startActivity(intent);
    }

    private static void openAdLink(Context context, String url, String adId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        UriParser.LinkParams params = UriParser.parseLinkParams(url);
        // Links with login=1 need a signed-in user: without one only the login screen opens and
        // the ad does not; with one the redirect-code flow opens it. Other links open AdDetail
        // directly.
        if (isTrueFlag(params.getLogin())) {
            if (!BaseApplication.getLoginUserBean().isLogin()) {
                openAccountInput(context);
            } else {
                loginThenOpenAd(context, params, adId);
            }
        } else {
            openAdDetail(context, url, params, adId);
        }
    }

    /**
     * Same check as checkLaunchAdQuota, applied to the main-ad show and click counters.
     */
    private boolean checkMainAdQuota(String adId) {
        int showTimes = getShowTimes("sp_main_ad_show_times");
        if (showTimes == Integer.parseInt(adId)) {
            // 记录的还是同一个广告
            return true;
        } else {
            // 换了新广告，计数重置为0
            resetAdCounter("sp_main_ad_show_times", adId);
            resetAdCounter("sp_main_ad_click_times", adId);
            return false;
        }
    }

    /**
     * Passes the raw data JSON to MainAdPop, then adds one to the count part of the main show
     * counter.
     */
    public static void showMainAd(Context context, String data) {
        Intent mainAdIntent = new Intent(context, MainAdPop.class);
        mainAdIntent.putExtra("json", data);
        context.startActivity(mainAdIntent);
        increaseShowTimes("sp_main_ad_show_times");
    }

    /**
     * null, "" and "true" all give false; only "1" gives true.
     */
    private static boolean isTrueFlag(String flag) {
        return !TextUtils.isEmpty(flag) && "1".equals(flag);
    }

    /**
     * Returns the integer before the colon: "42:3" gives 42, an unset key gives 0. resetAdCounter
     * stores the ad id there, which is what the check methods compare with adId.
     */
    public static int getShowTimes(String key) {
        String value = BaseApplication.get(key, "");
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        String[] split = value.split(":");
        return Integer.parseInt(split[0]);
    }

    /**
     * Returns the integer after the colon: "42:3" gives 3, an unset key 0. A stored value without
     * a colon throws ArrayIndexOutOfBoundsException, so values must keep the "id:count" form that
     * resetAdCounter and increaseShowTimes write.
     */
    public static int getClickTimes(String key) {
        String value = BaseApplication.get(key, "");
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        String[] split = value.split(":");
        return Integer.parseInt(split[1]);
    }

    /**
     * A missing folder is created and adFile keeps its current value; an existing folder sets
     * adFile from its first file.
     */
    private void initCacheDir() {
        File parent = new File(context.getExternalCacheDir() + File.separator + FILE_DIR);
        if (!parent.exists()) {
            parent.mkdirs();
        } else {
            adFile = FileUtils3.getFirstFile(parent);
        }
    }

    // 存储格式为"前段:计数"，只把冒号后的计数加1
    public static void increaseShowTimes(String key) {
        // Keeps the id part and adds one to the count part: "42:3" becomes "42:4", an unset key
        // becomes "0:1".
        BaseApplication.set(key, getShowTimes(key) + ":" + (getClickTimes(key) + 1));
    }

    private void clearLaunchAdCache() {
        // 清除本地缓存的启动页广告图片
        File parent = new File(context.getExternalCacheDir() + File.separator + FILE_DIR);
        if (parent.exists()) {
            FileUtils3.deleteDirectory(parent);
        }
    }

    /**
     * Null until handleLaunchAdResponse reads an ad carrying jumptype.
     */
    public String getAdId() {
        return adId;
    }

    public void handleLaunchAdResponse(byte[] bytes) {
        if (bytes != null) {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String content = new String(bytes);
            Log.i(TAG, content);
            try {
                JSONObject object = new JSONObject(content);
                int code = object.getInt("code");
                // Only code 1 is handled; any other code leaves the fields and cache untouched.
                if (1 == code) {
                    JSONObject data = object.getJSONObject("data");
                    // jumpurl, adid and showtype must be present alongside jumptype, else
                    // JSONException stops processing after the fields already assigned.
                    if (data != null && data.has("jumptype")) {
                        jumpType = data.getString("jumptype");
                        jumpUrl = data.getString("jumpurl");
                        adId = data.getString("adid");
                        String showType = data.getString("showtype");
                        // 换了广告则清除旧的缓存图片
                        if (!checkLaunchAdQuota(adId)) {
                            clearLaunchAdCache();
                        }
                        // 10直接加载，20、30只在对应计数为0时加载
                        switch (showType) {
                            // "20" checks the count part of the launch click counter and "30" that
                            // of the launch show counter; any other showtype loads nothing.
                            // Example: showtype "20" with stored click value "42:0" loads, "42:1"
                            // does not.
                            case "10":
                                loadLaunchAd(data);
                                break;

                            case "20":
                                if (getClickTimes("sp_launch_ad_click_times") == 0) {
                                    loadLaunchAd(data);
                                }
                                break;

                            case "30":
                                if (getClickTimes("sp_launch_ad_show_times") == 0) {
                                    loadLaunchAd(data);
                                }
                                break;
                        }
                    } else {
                        // 如果没广告数据，连之前存在的图片也清除掉
                        clearLaunchAdCache();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public File getAdFile() {
        return adFile;
    }

    /**
     * Unlike the launch handler it does not check "code"; the data object must carry showtype and
     * adid.
     */
    public void handleMainAdResponse(byte[] bytes) {
        if (bytes != null) {
            final String content = new String(bytes);
            Log.i(TAG, content);
            try {
                JSONObject object = new JSONObject(content);
                final JSONObject data = object.getJSONObject("data");
                // The same data is also read as a string, which is what MainAdPop receives.
                final String dataJson = object.getString("data");
                if (data != null && data.has("showtype")) {
                    String showType = data.getString("showtype");
                    final String adId = data.getString("adid");
                    // 换了广告则重置计数
                    checkMainAdQuota(adId);
                    // 10直接展示，20、30只在对应计数为0时展示
                    switch (showType) {
                        // "10" shows on every response. "30" checks the main show counter's count
                        // part, which showMainAd increments, so for one ad id it shows once:
                        // "42:0" shows and becomes "42:1", and the next response with id 42 skips.
                        case "10":
                            showMainAd(context, dataJson);
                            break;

                        case "20":
                            if (getClickTimes("sp_main_ad_click_times") == 0) {
                                showMainAd(context, dataJson);
                            }
                            break;

                        case "30":
                            if (getClickTimes("sp_main_ad_show_times") == 0) {
                                showMainAd(context, dataJson);
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Set only when loadLaunchAd reaches the download step, so it can still hold an earlier ad's
     * url.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
