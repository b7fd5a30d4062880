package com.lordanor.wkb.live.bean;

/**
 * A pen colour swatch in the live toolbar; check marks the colour in use.
 */
public class LiveColorActionOption implements ILiveActionOption {
    private int color;
    private boolean check;

    @Override
    public int getType() {
        return ILiveActionOption.TYPE_COLOR;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
