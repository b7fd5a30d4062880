package com.lordanor.wkb.ad.bean;

/**
 * How an ad page is shared (the "data" of getShareInfo): the link card or, when iscard is "1",
 * a card image.
 */
public class ShareInfo {
    private String title;
    private String desc;
    private String url;
    private String images;     // 链接分享的缩略图
    private String iscard;     // "1": 分享卡片图片
    private String cardimges;  // 卡片图片地址

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getImages() {
        return images;
    }

    public String getIscard() {
        return iscard;
    }

    public String getCardimges() {
        return cardimges;
    }
}
