/*
 * Describes one membership product offer, with prices, durations and offer text all kept as
 * strings, plus a checked flag. Some getters change what they return: getDiscount and getProductno
 * turn null into "", and getOriginalPrice adds a label.
 */
package com.lordanor.wkb.entity;

import android.text.TextUtils;

public class VipDetailBean {
    // 会员类型
    private String productno;
    // 价格
    private String price;
    // 优惠
    private String discount;
    // 会员时长
    private String month;
    // 附加时长
    private String extraLiveTime;
    private String originalPrice;
    private String extraMonth;
    private String offerDescription;

    /**
     * Checked state kept alongside the product data; it is not part of toString.
     */
    private boolean checked;

    public String getDiscount() {
        return discount == null ? "" : discount;
    }

    public String getExtraLiveTime() {
        return extraLiveTime;
    }

    public String getExtraMonth() {
        return extraMonth;
    }

    public String getMonth() {
        return month;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public String getOriginalPrice() {
        // A non-empty value gets the prefix, so "99" returns "原价99". null and "" are returned
        // unchanged, so this method can still return null.
        if (!TextUtils.isEmpty(originalPrice)) {
            return "原价" + originalPrice;
        }

        return originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getProductno() {
        return productno == null ? "" : productno;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setExtraLiveTime(String extraLiveTime) {
        this.extraLiveTime = extraLiveTime;
    }

    public void setExtraMonth(String extraMonth) {
        this.extraMonth = extraMonth;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductno(String productno) {
        this.productno = productno;
    }

    @Override
    public String toString() {
        // Shows only the raw productno and price, for example VipDetailBean{productno='A1',
        // price=9.9}; an unset productno prints as null here, unlike in getProductno.
        return "VipDetailBean{" +
                "productno='" + productno + '\'' +
                ", price=" + price +
                '}';
    }
}
