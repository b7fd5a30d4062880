// Stand-in for Tencent IM SDK's TIMFriendshipManager (com.tencent.imsdk; its native code cannot load on
// the JVM). The in-process chat keeps no profiles: the own profile's nickname is the user id.
package com.tencent.imsdk;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void getSelfProfile(final TIMValueCallBack<TIMUserProfile> callBack) {
        final String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            TIMManager.post(() -> callBack.onError(TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in"));
        } else {
            TIMManager.post(() -> callBack.onSuccess(new TIMUserProfile(user)));
        }
    }
}
