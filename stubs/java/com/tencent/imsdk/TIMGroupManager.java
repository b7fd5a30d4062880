// Stand-in for Tencent IM SDK's TIMGroupManager (com.tencent.imsdk; its native code cannot load on the
// JVM): group member look-ups for the app's client of the in-process chat (see TIMManager).
package com.tencent.imsdk;

import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    protected TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        answer(TIMManager.getInstance().members(groupId, null), callBack);
    }

    public void getGroupMembersInfo(String groupId, List<String> users, TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        answer(TIMManager.getInstance().members(groupId, users), callBack);
    }

    private static void answer(final List<TIMGroupMemberInfo> infos, final TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        if (infos == null) {
            TIMManager.post(() -> callBack.onError(TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in"));
        } else {
            TIMManager.post(() -> callBack.onSuccess(infos));
        }
    }
}
