// Stand-in for Tencent IM SDK's TIMManager (com.tencent.imsdk; its native code cannot load on the JVM).
// The chat service is an in-process group chat: each TIMManager is one client of it (getInstance() is
// the app's; newClient() makes another, e.g. a student's in a test). Login takes any non-empty user id
// and usersig. A logged-in client joins a group when it opens the group's conversation and leaves it
// on logout. A message sent to a group succeeds and is handed, on the main thread, to the message
// listeners of every other member. The service keeps no profiles: a member's nickname is its id and
// its name card is "". Only group conversations are served.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_GROUP_MEMBER = 10007;

    private static final TIMManager instance = new TIMManager();
    /** Group id to the clients in it. */
    private static final Map<String, Set<TIMManager>> groups = new HashMap<>();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private String user;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    /** Stand-in only: one more client of the same in-process chat service. */
    public static TIMManager newClient() {
        return new TIMManager();
    }

    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            post(() -> callBack.onError(ERR_INVALID_PARAMETERS, "empty identifier or usersig"));
            return;
        }
        user = identifier;
        if (callBack != null) {
            post(callBack::onSuccess);
        }
    }

    public void logout(TIMCallBack callBack) {
        synchronized (groups) {
            for (Set<TIMManager> members : groups.values()) {
                members.remove(this);
            }
        }
        user = null;
        post(callBack::onSuccess);
    }

    public String getLoginUser() {
        return user;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        if (type == TIMConversationType.Group && user != null) {
            synchronized (groups) {
                Set<TIMManager> members = groups.get(peer);
                if (members == null) {
                    groups.put(peer, members = new LinkedHashSet<>());
                }
                members.add(this);
            }
        }
        return new TIMConversation(this, peer);
    }

    void send(String groupId, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        List<TIMManager> others = new ArrayList<>();
        synchronized (groups) {
            Set<TIMManager> members = groups.get(groupId);
            if (user == null || members == null || !members.contains(this)) {
                if (callBack != null) {
                    post(() -> callBack.onError(user == null ? ERR_SDK_NOT_LOGGED_IN : ERR_NOT_GROUP_MEMBER,
                            "cannot send to group " + groupId));
                }
                return;
            }
            others.addAll(members);
        }
        others.remove(this);
        msg.sender = user;
        for (final TIMManager other : others) {
            final List<TIMMessage> received = new ArrayList<>();
            received.add(msg.handedOn(new TIMGroupMemberInfo(user), new TIMConversation(other, groupId)));
            post(() -> {
                for (TIMMessageListener listener : other.listeners) {
                    if (listener.onNewMessages(received)) {
                        break;
                    }
                }
            });
        }
        if (callBack != null) {
            post(() -> callBack.onSuccess(msg));
        }
    }

    /** Members of a group (all when users is null, else those named), or null if not logged in. */
    List<TIMGroupMemberInfo> members(String groupId, List<String> users) {
        if (user == null) {
            return null;
        }
        List<TIMGroupMemberInfo> infos = new ArrayList<>();
        synchronized (groups) {
            Set<TIMManager> members = groups.get(groupId);
            if (members != null) {
                for (TIMManager member : members) {
                    if (users == null || users.contains(member.user)) {
                        infos.add(new TIMGroupMemberInfo(member.user));
                    }
                }
            }
        }
        return infos;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
