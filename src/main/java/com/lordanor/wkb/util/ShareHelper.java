/*
 * Wraps ShareSDK for the app's sharing actions and copies text to the clipboard. The web and video
 * helpers build a OnekeyShare panel with SSO disabled, a title, link URLs, a fixed greeting
 * comment and the app name as site, then show it on the given context. The image helpers show a
 * panel with only an image path and a target platform. The shareTo methods instead fill
 * Platform.ShareParams with share type 4 and send directly to one platform fetched from ShareSDK
 * by name. Only methods given a non-null PlatformActionListener report the share result to the
 * caller.
 */
package com.lordanor.wkb.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import app.config.ServerConfig;

public class ShareHelper {

    /**
     * 复制内容到剪切板
     *
     * @param context
     * @param copyStr 要复制的内容
     */
    public static void copyToClipboard(Context context, String copyStr) {
        // context must supply the clipboard service; the success toast is shown unconditionally
        // after setText.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(copyStr);
        BaseApplication.showToast(BaseApplication.context().getString(R.string.copy_success));
    }

    /**
     * 分享网页链接
     *
     * @param context
     * @param title
     * @param webUrl
     */
    public static void shareWebPage(Context context, String title, String webUrl) {
        // Shares with empty body text and a fixed logo image, using the page URL both as the title
        // link and as the target URL.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(webUrl);
        oks.setText("");
        oks.setImageUrl("https://static1.site.example/web/sitestatic/images/share_logo.png");
        oks.setUrl(webUrl);
        oks.setComment("老师你好！");
        oks.setSite(BaseApplication.resources().getString(R.string.app_name));
        oks.setSiteUrl(ServerConfig.getWebBaseUrl());
        oks.show(context);
    }

    /**
     * 分享视频
     *
     * @param context
     * @param id
     * @param title
     * @param imgUrl
     */
    public static void shareVideo(final Context context, String id, String title, String imgUrl) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        String baseUrl = ServerConfig.getWebBaseUrl();

        // Platform two links to the mobile video detail page and other platforms to the shared
        // video detail page; e.g. id 42 gives baseUrl plus /mobile/video/detail/42 on platform
        // two.
        if (DeviceUtils.isPlatformTwo()) {
            String webUrl = baseUrl + "/mobile/video/detail/" + id;
            //标题的网络链接
            oks.setTitleUrl(webUrl);
            oks.setText("我上传了一个课程到示例教育云平台，大家来看看吧！");
            // Rewrites the legacy http host in the thumbnail URL to the https host; replaceAll
            // treats the pattern as a regular expression, and a null or empty imgUrl is passed
            // through unchanged.
            oks.setImageUrl(!TextUtils.isEmpty(imgUrl) ? imgUrl.replaceAll("http://www.legacy-site.example", "https://www.site.example") : imgUrl);
            oks.setUrl(webUrl);
        } else {
            String webUrl = baseUrl + "/shared/videos/detailvideo/" + id;
            //标题的网络链接
            oks.setTitleUrl(webUrl);
            oks.setText("我上传了一个课程到示例教育云平台，大家来看看吧！");
            oks.setImageUrl(!TextUtils.isEmpty(imgUrl) ? imgUrl.replaceAll("http://www.legacy-site.example", "https://www.site.example") : imgUrl);
            oks.setUrl(webUrl);
        }

        oks.setComment("老师你好！");
        oks.setSite(BaseApplication.resources().getString(R.string.app_name));
        oks.setSiteUrl(baseUrl);
        oks.show(context);


    }

    public static void shareWeb(final Context context, String title, String weburl) {
        // The title doubles as the share text, and no listener is attached.
        shareWebWithCallback(context, title, weburl, title, null);
    }

    public static void shareWebWithListener(final Context context, String title, String weburl, PlatformActionListener listener) {
        shareWebWithCallback(context, title, weburl, title, listener);
    }

    /**
     * Shared body of shareWeb and shareWebWithListener; the listener is attached only when
     * non-null, so shareWeb gets no result callbacks.
     */
    private static void shareWebWithCallback(final Context context, String title, String weburl, String text, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(weburl);
        oks.setText(text);
        oks.setImageUrl("https://site.example/static/shared/images/logo.png");
        oks.setUrl(weburl);
        oks.setComment("老师你好！");
        oks.setSite(BaseApplication.resources().getString(R.string.app_name));
        oks.setSiteUrl(ServerConfig.getWebBaseUrl());
        if (listener != null) {
            oks.setCallback(listener);
        }
        oks.show(context);
    }

    public static void shareToQZone(final Context context, String imageUrl, String webUrl, String title, String text) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(webUrl); //标题的超链接
        sp.setText(text);
        sp.setUrl(webUrl);
        sp.setImageUrl(imageUrl);
        // Sent straight to the QZone platform without a panel and with no listener attached, so
        // the outcome is not reported to the caller.
        sp.setShareType(4);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.share(sp);
    }

    public static void shareToQQ(final Context context, String imageUrl, String webUrl, String title, String text) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(webUrl);
        sp.setText(text);
        sp.setUrl(webUrl);
        sp.setImageUrl(imageUrl);
        sp.setShareType(4);

        // Same parameters as shareToQZone, sent to the QQ platform.
        Platform weibo = ShareSDK.getPlatform(QQ.NAME);
        weibo.share(sp);
    }

    public static void shareToWechat(final Context context, String imageUrl, String webUrl, String title, String text) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(webUrl);
        sp.setText(text);
        sp.setUrl(webUrl);
        sp.setImageUrl(imageUrl);
        sp.setShareType(4);

        // Same parameters, sent to the Wechat friends platform.
        Platform weibo = ShareSDK.getPlatform(Wechat.NAME);
        weibo.share(sp);
    }

    public static void shareToWechatMoments(final Context context, String imageUrl, String webUrl, String title, String text) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(webUrl);
        sp.setText(text);
        sp.setUrl(webUrl);
        sp.setImageUrl(imageUrl);
        sp.setShareType(4);

        // Same parameters, sent to the WechatMoments platform.
        Platform weibo = ShareSDK.getPlatform(WechatMoments.NAME);
        weibo.share(sp);
    }

    public static void shareToPlatform(String imageUrl, String webUrl, String title, String text, String platform, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(webUrl);
        sp.setText(text);
        sp.setUrl(webUrl);
        sp.setImageUrl(imageUrl);
        sp.setShareType(4);

        // platform is a ShareSDK platform name, such as QQ.NAME; the listener is set on the
        // platform before sharing and is passed on even when null.
        Platform pm = ShareSDK.getPlatform(platform);
        pm.setPlatformActionListener(listener);
        pm.share(sp);
    }

    /**
     * Only the image path and target platform are set on the panel; the listener is attached when
     * non-null.
     */
    public static void shareImageFile(final Context context, String image, String platform, String url, String title, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(image);
        oks.setPlatform(platform);
        if (listener != null) {
            oks.setCallback(listener);
        }
        oks.show(context);
    }

    /**
     * Sets up the panel exactly as shareImageFile does, without taking a url or title.
     */
    public static void shareImageWithListener(final Context context, String image, String platform, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(image);
        oks.setPlatform(platform);
        if (listener != null) {
            oks.setCallback(listener);
        }
        oks.show(context);
    }

    public static void noOp(Context context, String str) {

    }

}
