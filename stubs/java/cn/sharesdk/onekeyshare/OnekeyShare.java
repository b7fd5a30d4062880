// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare, MobTech; not on Maven Central). With
// a platform set, the share goes to that platform, which reports an error as the service cannot be
// reached; without one, there is no platform menu to pick from, and the share is reported
// cancelled.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private PlatformActionListener callback;
    private String comment, site, siteUrl, imagePath;
    private boolean disableSSO;

    public void disableSSOWhenAuthorize() { disableSSO = true; }
    public void setTitle(String title) { params.setTitle(title); }
    public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }
    public void setText(String text) { params.setText(text); }
    public void setImageUrl(String imageUrl) { params.setImageUrl(imageUrl); }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setUrl(String url) { params.setUrl(url); }
    public void setComment(String comment) { this.comment = comment; }
    public void setSite(String site) { this.site = site; }
    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
    public void setPlatform(String platform) { this.platform = platform; }
    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    public void show(Context context) {
        if (platform != null) {
            Platform p = ShareSDK.getPlatform(platform);
            p.setPlatformActionListener(callback);
            p.share(params);
        } else if (callback != null) {
            final PlatformActionListener l = callback;
            new Handler(Looper.getMainLooper()).post(() -> l.onCancel(null, Platform.ACTION_SHARE));
        }
    }
}
