// Stand-in for Tencent IM SDK's TIMGroupMemberInfo (com.tencent.imsdk; its native code cannot load on the
// JVM): a group member's id and name card (the in-process group chat sets no name cards, so it is "").
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private final String user;

    TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public String getNameCard() {
        return "";
    }
}
