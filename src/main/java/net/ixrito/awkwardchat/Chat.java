/*
 * Wraps a group instant-messaging SDK for one chat session and keeps local rosters of chat members
 * and mic holders as id-to-name maps. Call init once with a Context before login, and
 * initConversation before any send; until then, send does nothing. Every roster read or update
 * rebuilds a shared list from its map and returns that same list instance. Silence and mic
 * settings go to a remote HTTP service, and only getSilence reports its result back, through a
 * SilenceListener.
 */
package net.ixrito.awkwardchat;

import android.content.Context;
import android.util.Log;

import app.config.RequestSender;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixrono.utils.ResultUtils;
import net.ixrono.utils.bean.Result;
import net.ixrito.api.remote.WkzjApi;
import net.ixrito.awkwardchat.bean.Member;
import net.ixrito.awkwardchat.bean.MicMember;

import org.apache.http.Header;
import org.json.JSONObject;

public class Chat {
    private String self;
    /**
     * User id to display name; a repeated id keeps one entry, and the latest name wins.
     */
    private Map<String, String> memberMap = new HashMap<>();
    /**
     * One list reused by every getMembers variant: it is cleared and refilled on each call, so a
     * list returned earlier changes under the caller.
     */
    private List<Member> members = new ArrayList<>();

    /**
     * User id to display name for users currently holding the mic, handled the same way as
     * memberMap.
     */
    private Map<String, String> micMap = new HashMap<>();
    private List<MicMember> mics = new ArrayList<>();

    public String self() {
        return self;
    }

    /**
     * Rebuilds the mic list without changing micMap; the order follows HashMap iteration, not the
     * order users were added.
     */
    public List<MicMember> getMics() {
        mics.clear();
        for (Map.Entry<String, String> entry : micMap.entrySet()) {
            mics.add(new MicMember(entry.getKey(), entry.getKey(), entry.getValue()));
        }
        return mics;
    }

    /**
     * The type code picks the change before the rebuild: 0 removes userId, 1 adds or renames it,
     * -1 clears everyone, and any other value only rebuilds. Example: type 1 with ("42", "Ann")
     * followed by type 0 with "42" returns an empty list.
     */
    public List<MicMember> getMics(String userId, String userName, int type) {
        if (type == 0) {
            micMap.remove(userId);
        } else if (type == 1) {
            micMap.put(userId, userName);
        } else if (type == -1) {
            micMap.clear();
        }
        mics.clear();
        for (Map.Entry<String, String> entry : micMap.entrySet()) {
            mics.add(new MicMember(entry.getKey(), entry.getKey(), entry.getValue()));
        }
        return mics;
    }

    public List<Member> getMembers() {
        members.clear();
        for (Map.Entry<String, String> entry : memberMap.entrySet()) {
            members.add(new Member(entry.getKey(), entry.getKey(), entry.getValue()));
        }
        return members;
    }

    /**
     * Merges rather than replaces: users already in memberMap but absent from the list stay, and
     * listed users get their name card as the name.
     */
    public List<Member> getMembers(List<TIMGroupMemberInfo> list) {
        for (TIMGroupMemberInfo memberInfo : list) {
            memberMap.put(memberInfo.getUser(), memberInfo.getNameCard());
        }
        members.clear();
        for (Map.Entry<String, String> entry : memberMap.entrySet()) {
            members.add(new Member(entry.getKey(), entry.getKey(), entry.getValue()));
        }
        return members;
    }

    /**
     * Same 0 and 1 codes as the mic variant, but there is no -1 case, so the member map can't be
     * cleared here.
     */
    public List<Member> getMembers(String userId, String userName, int type) {
        if (type == 0) {
            memberMap.remove(userId);
        } else if (type == 1) {
            memberMap.put(userId, userName);
        }
        members.clear();
        for (Map.Entry<String, String> entry : memberMap.entrySet()) {
            members.add(new Member(entry.getKey(), entry.getKey(), entry.getValue()));
        }
        return members;
    }

    /**
     * Runs in two steps, SDK login and then a fetch of the caller's own profile, so
     * loginListener.onError can come from either step.
     */
    public void login(int userID, String usersig, final LoginListener loginListener) {
        TIMManager.getInstance().login(String.valueOf(userID), usersig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                loginListener.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
                    @Override
                    public void onError(int code, String desc) {
                        loginListener.onError(code, desc);
                    }

                    @Override
                    public void onSuccess(TIMUserProfile timUserProfile) {
                        String id = timUserProfile.getIdentifier();
                        String name = timUserProfile.getNickName();
                        // The logged-in user is put into the member roster as well.
                        memberMap.put(id, name);
                        loginListener.onSuccess(id, name);
                        // Set only after loginListener.onSuccess returns, so calling self() inside
                        // that callback still gives the previous value.
                        self = id;
                    }
                });
            }
        });
    }

    public void logout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Only forwards the SDK result; memberMap stays unchanged until the caller passes the list to
     * getMembers(List).
     */
    public void getMembers(String groupId, final MemberListener memberListener) {
        TIMGroupManagerExt.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                memberListener.onError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                memberListener.onSuccess(timGroupMemberInfos);
            }
        });
    }

    /**
     * Each call registers one more SDK listener, and earlier registrations are not removed, so
     * calling it twice delivers every message twice.
     */
    public void onNewMessage(final MessageListener messageListener) {
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                messageListener.onNewMessage(list);
                return false;
            }
        });
    }

    /**
     * Null until initConversation runs; both send methods skip sending silently while it is null.
     */
    private TIMConversation timConversation;

    /**
     * Custom elements go out through sendOnlineMessage, while text goes through sendMessage.
     */
    public void send(TIMCustomElem customElem, MessageListener messageListener) {
        if (timConversation != null) {
            TIMMessage message = new TIMMessage();
            message.addElement(customElem);
            timConversation.sendOnlineMessage(message, new CustomTIMValueCallBack(messageListener));
        }
    }

    public void send(String msg, MessageListener messageListener) {
        if (timConversation != null) {
            TIMMessage message = new TIMMessage();
            TIMTextElem elem = new TIMTextElem();
            elem.setText(msg);
            message.addElement(elem);
            timConversation.sendMessage(message, new CustomTIMValueCallBack(messageListener));
        }
    }

    /**
     * Adapts the send result to MessageListener: on success the sent message is wrapped in a
     * one-element list and passed to onNewMessage, so sent messages reach the same handler as
     * incoming ones. A null listener is tolerated on both paths.
     */
    private class CustomTIMValueCallBack implements TIMValueCallBack<TIMMessage> {
        private MessageListener messageListener;

        public CustomTIMValueCallBack(final MessageListener messageListener) {
            this.messageListener = messageListener;
        }

        @Override
        public void onError(int code, String desc) {
            if (messageListener != null) {
                messageListener.onError(code, desc);
            }
        }

        @Override
        public void onSuccess(TIMMessage timMessage) {
            if (messageListener != null) {
                List<TIMMessage> msg = new ArrayList<>();
                msg.add(timMessage);
                messageListener.onNewMessage(msg);
            }
        }
    }

    public interface MessageListener {
        void onNewMessage(List<TIMMessage> list);

        void onError(int code, String desc);
    }

    public interface LoginListener {
        void onSuccess(String id, String name);

        void onError(int code, String desc);
    }

    public interface MemberListener {
        void onSuccess(List<TIMGroupMemberInfo> list);

        void onError(int code, String desc);
    }

    /**
     * The flag is sent as "1" for true and "0" for false; the server's reply is not checked.
     */
    public void setSilence(String token, int livePushId, boolean activate) {
        RequestSender.updateSilence(token, String.valueOf(livePushId), activate ? "1" : "0", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public interface SilenceListener {
        void silence(boolean flag);
    }

    /**
     * Parses the body into a Result and branches on its code: 1 reads data.silence and reports
     * true only when it is exactly "1"; 9 and 101 report false; any other code reports nothing. A
     * transport failure also reports false. Example: silence "0" gives false.
     */
    public void getSilence(String token, int livePushId, final SilenceListener silenceListener) {
        RequestSender.getSilenceSetting(token, String.valueOf(livePushId), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Result result = ResultUtils.getResult(new String(responseBody));
                int code = result.getCode();
                switch (code) {
                    case 1:
                        JSONObject obj = result.getData();   //获取data 对象
                        String silence = Command.getField(obj, "silence");
                        if (silenceListener != null) {
                            silenceListener.silence("1".equals(silence));
                        }
                        break;
                    // No break here, so code 9 falls through into the 101 branch.
                    case 9:
                        //失败返回错误码
                    case 101:
                        if (silenceListener != null) {
                            silenceListener.silence(false);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (silenceListener != null) {
                    silenceListener.silence(false);
                }
            }
        });
    }

    /**
     * Uses the same "1"/"0" encoding as setSilence, and the response is likewise ignored.
     */
    public void setMic(String token, int livePushId, boolean activate) {
        WkzjApi.setmic(token, livePushId, activate ? "1" : "0", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Must run before login, because it initialises the SDK and installs the group settings and
     * user config that later calls depend on.
     */
    public void init(Context context) {
        TIMSdkConfig sdkConfig = new TIMSdkConfig(1400085259);
        sdkConfig.enableLogPrint(false);
        TIMManager.getInstance().init(context, sdkConfig);

        //初始化群属性
        TIMGroupSettings groupSettings = new TIMGroupSettings();
        TIMGroupSettings.Options groupOptions = new TIMGroupSettings.Options();
        // The group-info flag bits are passed to the SDK exactly as given here.
        long flags = 0;
        // group info fields to fetch
        flags |= 0x5004L;
        groupOptions.setFlags(flags);
        groupOptions.addCustomTag("Test");
        groupSettings.setGroupInfoOptions(groupOptions);

        TIMGroupSettings.Options memberOptions = new TIMGroupSettings.Options();
        // Reset so that the group-info bits don't carry over into the member options.
        flags = 0;
        // member info fields to fetch
        flags |= 0x29L;
        memberOptions.setFlags(flags);
        groupSettings.setMemberInfoOptions(memberOptions);

        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setGroupSettings(groupSettings);
        // A forced offline is ignored, and an expired signature is only logged; neither one
        // informs the caller.
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
            }

            @Override
            public void onUserSigExpired() {
                Log.d("######", "登陆过期");
            }
        });
        TIMManager.getInstance().setUserConfig(userConfig);
    }

    /**
     * Replaces any earlier conversation, so later sends go to this group only.
     */
    public void initConversation(String groupId) {
        timConversation =
                TIMManager.getInstance().getConversation(
                        TIMConversationType.Group,
                        groupId);
    }
}
