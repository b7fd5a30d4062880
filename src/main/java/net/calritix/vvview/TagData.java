/*
 * Mutable data for one tag, read and written in place by VVTag: text fields, a float position and
 * size, numeric type codes and two flags.
 */
package net.calritix.vvview;

public class TagData {
    public String label;
    public String target;
    public String tagId; //标签ID
    public float left;
    public float top;
    public float width;
    public float height;
    public int type;
    public int subtype;

    /**
     * VVTag shows the close control and allows dragging only when enabled and selected are both
     * true.
     */
    public boolean enabled = false;
    public boolean selected = false;


    public TagData(int type) {
        this(type, null, null);
    }

    public TagData(int type, String lable, String target) {
        this.type = type;
        this.label = lable;
        this.target = target;
        subtype = 702003;
    }
}
