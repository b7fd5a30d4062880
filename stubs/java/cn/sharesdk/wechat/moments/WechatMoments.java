// Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments, MobTech; not on Maven Central): its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
