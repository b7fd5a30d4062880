/*
 * Groups a list of VipDetailBean offers with a VipBanner; both are returned as stored, so either
 * is null until set, and callers share the list itself.
 */
package com.lordanor.wkb.entity;

import java.util.List;

public class VipDetailInfo {
    private List<VipDetailBean> productinfo;

    private VipBanner vipbanner;

    public List<VipDetailBean> getProductinfo() {
        return productinfo;
    }

    public VipBanner getVipbanner() {
        return vipbanner;
    }

    public void setProductinfo(List<VipDetailBean> productinfo) {
        this.productinfo = productinfo;
    }

    public void setVipbanner(VipBanner vipbanner) {
        this.vipbanner = vipbanner;
    }
}
