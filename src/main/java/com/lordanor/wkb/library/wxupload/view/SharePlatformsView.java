/*
 * Provides a bottom sheet of share targets that ShareView reveals after saving its card image. The
 * constructor inflates the layout and wires six buttons to one click listener. setShareContent
 * must be called before a tap, because the handlers read the two stored strings. ShareView passes
 * the saved image path as shareTitle and the preview link as shareText, so the four social buttons
 * share the image and the copy button copies the link.
 */
package com.lordanor.wkb.library.wxupload.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ShareHelper;

public class SharePlatformsView extends LinearLayout {
    private View rootView;
    private String shareTitle;
    private String shareText;
    private LinearLayout cancelButton;
    private LinearLayout wechatButton;
    private LinearLayout momentsButton;
    private LinearLayout qqButton;
    private LinearLayout qqZoneButton;
    private LinearLayout copyButton;
    /**
     * Cancel only hides this view and keeps the stored content, so a later reveal without
     * setShareContent reuses it.
     */
    private OnClickListener platformClickListener = v -> {
        switch (v.getId()) {
            case R.id.share_to_cancel:
                setVisibility(View.GONE);
                break;
            case R.id.share_to_copy:
                ShareHelper.copyToClipboard(BaseApplication.context(), shareText);
                break;
            case R.id.share_to_wechat:
                // Each social button passes the stored image path and the ShareSDK platform name
                // to ShareHelper with no result listener, so this view gets no success or failure
                // callback.
                ShareHelper.shareImageWithListener(BaseApplication.context(), shareTitle, Wechat.NAME, (PlatformActionListener) null);
                break;
            case R.id.share_to_moment:
                ShareHelper.shareImageWithListener(BaseApplication.context(), shareTitle, WechatMoments.NAME, (PlatformActionListener) null);
                break;
            case R.id.share_to_qq:
                ShareHelper.shareImageWithListener(BaseApplication.context(), shareTitle, QQ.NAME, (PlatformActionListener) null);
                break;
            case R.id.share_to_qqzone:
                ShareHelper.shareImageWithListener(BaseApplication.context(), shareTitle, QZone.NAME, (PlatformActionListener) null);
                break;
        }
    };


    public SharePlatformsView(Context context) {
        this(context, null);
    }

    public SharePlatformsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LinearLayout.inflate(getContext(), R.layout.wx_videoupload_share_platforms, this);
        // init runs from the constructor, so all buttons are wired as soon as the layout is
        // inflated, before any content is set.
        init();
    }

    private void init() {
        LinearLayout platformsLayout = rootView.findViewById(R.id.share_platforms);

        cancelButton = rootView.findViewById(R.id.share_to_cancel);
        cancelButton.setOnClickListener(platformClickListener);

        wechatButton = rootView.findViewById(R.id.share_to_wechat);
        wechatButton.setOnClickListener(platformClickListener);

        momentsButton = rootView.findViewById(R.id.share_to_moment);
        momentsButton.setOnClickListener(platformClickListener);

        qqButton = rootView.findViewById(R.id.share_to_qq);
        qqButton.setOnClickListener(platformClickListener);

        qqZoneButton = rootView.findViewById(R.id.share_to_qqzone);
        qqZoneButton.setOnClickListener(platformClickListener);

        copyButton = rootView.findViewById(R.id.share_to_copy);
        copyButton.setOnClickListener(platformClickListener);
    }

    /**
     * Stores both strings for later taps; nothing is shared until a button is pressed.
     */
    public void setShareContent(String shareTitle, String shareText) {
        this.shareTitle = shareTitle;
        this.shareText = shareText;
    }

}
