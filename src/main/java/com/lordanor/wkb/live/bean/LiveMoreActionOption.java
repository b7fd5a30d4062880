/*
 * Describes one more-action entry by an int value, a description and an icon resource id.
 */
package com.lordanor.wkb.live.bean;

public class LiveMoreActionOption implements ILiveActionOption {
    private int value;
    private String desc;
    private int iconRes;

    public String getDesc() {
        return desc;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns TYPE_MORE (1) whatever value is set, which separates these entries from TYPE_COLOR
     * (0) ones.
     */
    @Override
    public int getType() {
        return ILiveActionOption.TYPE_MORE;
    }

    public int getValue() {
        return value;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
