// Stand-in for Tencent IM SDK's TIMGroupTipsElem (com.tencent.imsdk; its native code cannot load on the
// JVM). The in-process group chat sends no group tips, so none is ever made.
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    private TIMGroupTipsType tipsType;

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }
}
