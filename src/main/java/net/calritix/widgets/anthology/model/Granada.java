/*
 * One placed character: its text, baseline draw origin, size and color.
 */
package net.calritix.widgets.anthology.model;

/**
 * 汉字在画布上的位置
 */
public class Granada {
    public String text;
    public float x;
    public float y;

    public float textSize;
    public int color;
}
