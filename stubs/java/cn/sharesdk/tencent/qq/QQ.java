// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq, MobTech; not on Maven Central): its name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
