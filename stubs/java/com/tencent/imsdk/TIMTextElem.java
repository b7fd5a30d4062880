// Stand-in for Tencent IM SDK's TIMTextElem (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
