/*
 * Wraps the Tencent IM SDK for one live-room group chat. Constructing a helper initializes the SDK
 * in the main process, registers a message listener and applies the user config, then logs in
 * asynchronously with a user signature fetched from the server. Only after login succeeds is the
 * group conversation obtained and, if a listener was set, the member list delivered; sends made
 * before that return without sending. Incoming messages for this group go to the receiver listener
 * as custom or text messages. Static helpers turn a message into a display object, resolving the
 * sender name from the name card, a shared name cache, RTC members or the message's custom string.
 */
package com.lordanor.wkb.live.helper;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.bean.ILiveMsg;
import com.lordanor.wkb.live.bean.LiveCustomMsg;
import com.lordanor.wkb.live.bean.LiveTextMsg;
import com.lordanor.wkb.live.bean.RtcMember;
import com.lordanor.wkb.util.ResponseHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.session.SessionWrapper;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatHelper {
    private static final String TAG = "LiveChatHelper";

    /**
     * Set only in the login success path, so it stays null until then and sendMsg and
     * sendCustomMsg return early.
     */
    private TIMConversation groupConversation;

    /**
     * Peer id of the group; messages from any other conversation are not dispatched, and member
     * queries use it too.
     */
    private String groupid;

    /**
     * Kept so logoutIM can remove the same listener instance that was registered.
     */
    private TIMMessageListener timMessageListener;

    /**
     * May be null; messages are then still filtered but delivered nowhere.
     */
    private onReceiverMsgListener onReceiverMsgListener;

    /**
     * Login finishes asynchronously, so this must be set before it completes; if it is null at
     * that moment, the member list is never requested.
     */
    private onGetGroupConversationSuccessListener onGetGroupConversationSuccessListener;

    /**
     * Static, so it is shared by every helper instance and by the static name lookups; it maps
     * user id to group name card, is filled by asynchronous queries in getNameByMsg(String,
     * TIMMessage) and is emptied by logoutIM.
     */
    private static Map<String, String> tempNameMap = new HashMap<>();


    /**
     * A message holding both a custom and a text element is delivered only to onReceiveCustomMsg.
     */
    public interface onReceiverMsgListener {
        void onReceiveCustomMsg(TIMMessage msg);

        void onReceiveTextMsg(TIMMessage msg);
    }

    /**
     * Called once after login with the group members; an empty list also stands for a failed
     * query.
     */
    public interface onGetGroupConversationSuccessListener {
        void onGet(List<TIMGroupMemberInfo> infoList);
    }


    /**
     * SDK init comes first and login last; login and conversation retrieval complete later on
     * callbacks, so the helper cannot send yet when the constructor returns.
     */
    public LiveChatHelper(String groupid) {
        this.groupid = groupid;

        initIm();
        addListener();
        setUserConfig();
        loginIM();
    }


    private void addListener() {
        timMessageListener = new TIMMessageListener() {
            //消息监听器
            @Override
            public boolean onNewMessages(List<TIMMessage> timMessages) {
                // Stays true only if every message in the batch belongs to this group; for a batch
                // of three with one from another group it ends false, so later listeners in the
                // chain still receive the batch.
                boolean allOwn = true;
                for (int i = 0; i < timMessages.size(); i++) {
                    TIMMessage timMessage = timMessages.get(i);
                    TIMConversation conversation = timMessage.getConversation();
                    // A message counts as this group's only with a Group conversation whose peer
                    // equals groupid; TextUtils.equals also tolerates a null groupid.
                    if (conversation == null || conversation.getType() != TIMConversationType.Group
                            || !TextUtils.equals(groupid, conversation.getPeer())) {
                        allOwn = false;
                        continue;
                    }

                    // Custom is tested first, so a message with both element types is reported as
                    // custom; a message with neither is skipped.
                    if (isCustomMsg(timMessage) && onReceiverMsgListener != null) {
                        onReceiverMsgListener.onReceiveCustomMsg(timMessage);
                    } else if (isTextMsg(timMessage) && onReceiverMsgListener != null) {
                        onReceiverMsgListener.onReceiveTextMsg(timMessage);
                    }


                }
                return allOwn; //返回true将终止回调链，不再调用下一个新消息监听器
            }
        };

        // Registered on the TIMManager singleton, so it stays active until logoutIM removes it.
        TIMManager.getInstance().addMessageListener(timMessageListener);
    }


    /**
     * Text messages become a LiveTextMsg named via rtcMembers, custom messages are parsed from
     * JSON, and any other message yields null.
     */
    public static ILiveMsg createDisplayMsg(List<RtcMember> rtcMembers, TIMMessage msg) {

        ILiveMsg iLiveMsg = null;
        if (isTextMsg(msg)) {
            LiveTextMsg liveTextMsg = new LiveTextMsg();
            liveTextMsg.setName(getNameByMsg(rtcMembers, msg));
            liveTextMsg.setText(getMsgText(msg));
            iLiveMsg = liveTextMsg;
        } else if (isCustomMsg(msg)) {
            // Casts element 0, so this relies on the custom element being first; isCustomMsg only
            // shows that one exists at some index.
            iLiveMsg = parseCustomMsg((TIMCustomElem) msg.getElement(0));
        }

        return iLiveMsg;
    }

    /**
     * Same as the overload above, but the name is resolved through the group and the static cache,
     * which may start an asynchronous lookup.
     */
    public static ILiveMsg createDisplayMsg(String groupid, TIMMessage msg) {

        ILiveMsg iLiveMsg = null;
        if (isTextMsg(msg)) {
            LiveTextMsg liveTextMsg = new LiveTextMsg();
            liveTextMsg.setName(getNameByMsg(groupid, msg));
            liveTextMsg.setText(getMsgText(msg));
            iLiveMsg = liveTextMsg;
        } else if (isCustomMsg(msg)) {
            iLiveMsg = parseCustomMsg((TIMCustomElem) msg.getElement(0));
        }

        return iLiveMsg;
    }

    private void getGroupConversation() {
        // Runs from the login success callback; the conversation is obtained without a server
        // round trip, while the member list needs one.
        groupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupid);

        if (onGetGroupConversationSuccessListener != null) {

            TIMGroupManager.getInstance().getGroupMembers(groupid, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "getGroupMembers failed. code: " + i + " errmsg: " + s);
                    // The listener is called on failure too, with an empty list, so callers are
                    // not left waiting.
                    onGetGroupConversationSuccessListener.onGet(new ArrayList<TIMGroupMemberInfo>());
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfoList) {

                    onGetGroupConversationSuccessListener.onGet(timGroupMemberInfoList);
                }
            });

        }
    }

    /**
     * Returns the text of the first Text element in element order, or "" when there is none, for
     * example for a message holding only a custom element.
     */
    public static String getMsgText(TIMMessage msg) {
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            //获取当前元素的类型
            TIMElemType elementType = elem.getType();
            Log.d(TAG, "elem type: " + elementType.name());
            if (elementType == TIMElemType.Text) {
                //处理文本消息
                TIMTextElem text = (TIMTextElem) elem;
                Log.d(TAG, "elem type: " + text.getText());
                return text.getText();

            } else if (elementType == TIMElemType.Image) {
            }
        }
        return "";
    }

    /**
     * Tries the sender's name card, then the cached card, then the user id, then the message's
     * custom string. On a cache miss it also requests the card asynchronously, so the first
     * message from a user shows the id and later ones can show the card once the query has stored
     * it.
     */
    public static String getNameByMsg(String groupid, TIMMessage msg) {

        final TIMGroupMemberInfo info = msg.getSenderGroupMemberProfile();

        String name = "";
        if (info != null) {
            final String user = info.getUser();
            if (!TextUtils.isEmpty(user)) {
                name = info.getNameCard();
                if (TextUtils.isEmpty(name)) {
                    name = tempNameMap.get(user);
                    if (TextUtils.isEmpty(name)) {
                        List<String> stringList = new ArrayList<>();
                        stringList.add(user);
                        // 异步查询群名片并缓存，供之后的消息使用
                        TIMGroupManager.getInstance().getGroupMembersInfo(groupid,
                                stringList, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                                    @Override
                                    public void onError(int i, String s) {

                                    }

                                    @Override
                                    public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfoList) {

                                        Log.i("eee", "lesadas=" + timGroupMemberInfoList.size() + "user=" + user);
                                        if (timGroupMemberInfoList != null && timGroupMemberInfoList.size() > 0) {
                                            TIMGroupMemberInfo timGroupMemberInfo = timGroupMemberInfoList.get(0);
                                            Log.i("eee", "getNameCard=" + timGroupMemberInfo.getNameCard());
                                            // An empty card is stored as well; it fails the
                                            // isEmpty check, so a later message from the same user
                                            // repeats the query.
                                            tempNameMap.put(user, timGroupMemberInfo.getNameCard());
                                        }

                                    }
                                });
                    }
                }
            }

            // Reached when the name card is empty and nothing is cached yet, or when the user id
            // itself is empty.
            if (TextUtils.isEmpty(name)) {
                name = user;
            }
        }
        // Used when there is no sender profile or the id is empty.
        if (TextUtils.isEmpty(name)) {
            name = msg.getCustomStr();
        }
        return name;
    }

    /**
     * Tries the name card, then the RtcMember whose userid matches, then the user id, then the
     * custom string. For example, user "42" with no card and an RtcMember with userid 42 returns
     * that member's username.
     */
    public static String getNameByMsg(List<RtcMember> rtcMembers, TIMMessage msg) {

        final TIMGroupMemberInfo info = msg.getSenderGroupMemberProfile();

        String name = "";
        if (info != null) {
            final String user = info.getUser();
            if (!TextUtils.isEmpty(user)) {
                name = info.getNameCard();
                if (TextUtils.isEmpty(name)) {
                    if (rtcMembers == null) {
                        // With no member list the user id is returned at once and the
                        // custom-string fallback is skipped.
                        return user;
                    }
                    if (rtcMembers != null) {
                        for (int i = 0; i < rtcMembers.size(); i++) {
                            RtcMember rtcMember = rtcMembers.get(i);
                            // The userid is converted to a string by concatenation so it can be
                            // compared with the IM user id.
                            if (user.equals(rtcMember.getUserid() + "")) {
                                return rtcMember.getUsername();
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(name)) {
                name = user;
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = msg.getCustomStr();
        }
        return name;
    }

    private void initIm() {
        // The SDK is initialized only in the main process; other processes skip it.
        if (SessionWrapper.isMainProcess(BaseApplication.context())) {
            // 获取到当前主进程
            // SDK 初始化
            TIMSdkConfig config = new TIMSdkConfig(0 /* IM SDK app id placeholder */)
                    .enableLogPrint(true)
                    .setLogLevel(3);
            TIMManager.getInstance().init(BaseApplication.context(), config);
        }

    }


    /**
     * True if any element is Custom; a message without elements is neither custom nor text.
     */
    public static boolean isCustomMsg(TIMMessage msg) {

        for (int i = 0; i < msg.getElementCount(); i++) {

            TIMElem elem = msg.getElement(i);
            //获取当前元素的类型
            TIMElemType elementType = elem.getType();
            Log.d(TAG, "elem type: " + elementType.name());
            if (elementType == TIMElemType.Custom) {
                return true;

            } else if (elementType == TIMElemType.Image) {
            }
        }
        return false;
    }

    /**
     * True if any element is Text, whatever its position.
     */
    public static boolean isTextMsg(TIMMessage msg) {

        for (int i = 0; i < msg.getElementCount(); i++) {

            TIMElem elem = msg.getElement(i);
            //获取当前元素的类型
            TIMElemType elementType = elem.getType();
            Log.d(TAG, "elem type: " + elementType.name());
            if (elementType == TIMElemType.Text) {
                //处理文本消息
                return true;

            } else if (elementType == TIMElemType.Image) {
            }
        }
        return false;
    }

    /**
     * Two asynchronous steps: fetch a signature from the server using the app token, then log into
     * IM with the logged-in user's id and that signature. Only a successful IM login continues to
     * getGroupConversation.
     */
    private void loginIM() {

        // 获取user sig
        RequestSender.getUserSig(AppContext.getToken(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onError() {
                Log.d(TAG, "login fail onError");

            }

            @Override
            public void onResult(String jsonStr) {
                // A plain-string result is only logged, and login does not continue.
                Log.d(TAG, "login faill" + jsonStr);
            }

            @Override
            public void onResult(JSONObject data) {
                try {
                    // Expects a response shaped {data:{usersig:...}}; a missing key throws
                    // JSONException, which is printed and ends the login.
                    data = data.getJSONObject("data");
                    final String usersig = data.getString("usersig");

                    TIMManager.getInstance().login(BaseApplication.getLoginUserBean().getUserid() + "", usersig, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            //错误码code和错误描述desc，可用于定位请求失败原因
                            //错误码code含义请参见错误码表
                            Log.d(TAG, "login failed. code: " + code + " errmsg: " + desc);
                        }

                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "login succ");
                            getGroupConversation();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));

    }

    public void logoutIM() {

        // Removed before logout so this group's dispatch stops immediately.
        TIMManager.getInstance().removeMessageListener(timMessageListener);
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                //错误码code含义请参见错误码表
                Log.d(TAG, "logout failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "logout succ.");
            }
        });

        // Clears the static cache shared by all helpers, not just this instance's entries.
        if (tempNameMap != null) {
            tempNameMap.clear();
        }

    }

    /**
     * Decodes the bytes with the platform default charset, matching getBytes() in sendCustomMsg,
     * and maps the JSON onto LiveCustomMsg with Gson.
     */
    public static LiveCustomMsg parseCustomMsg(TIMCustomElem customElem) {

        Gson gson = new Gson();
        return gson.fromJson(new String(customElem.getData()), LiveCustomMsg.class);

    }


    /**
     * These listeners only log; being forced offline or an expired signature triggers no re-login.
     */
    private void setUserConfig() {
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        Log.i(TAG, "onForceOffline");
                        //被其他终端踢下线
                    }

                    @Override
                    public void onUserSigExpired() {
                        //用户签名过期了，需要刷新userSig重新登录SDK
                        Log.i(TAG, "onUserSigExpired");
                    }
                })
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        Log.i(TAG, "onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        Log.i(TAG, "onDisconnected");
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i(TAG, "onWifiNeedAuth");
                    }
                })
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                        Log.i(TAG, "onGroupTipsEvent, type: " + elem.getTipsType());
                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i(TAG, "onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        Log.i(TAG, "onRefreshConversation, groupConversation size: " + conversations.size());
                    }
                });


        // 禁用本地存储
        userConfig.disableStorage();

        // 关闭消息已读回执
        userConfig.enableReadReceipt(false);

        // The constructor runs this before loginIM, with local storage disabled and read receipts
        // turned off.
        TIMManager.getInstance().setUserConfig(userConfig);
    }


    /**
     * Sends the string, such as a LiveCommand JSON command, as a custom element to the group.
     * Before login has set groupConversation it returns without sending and never invokes the
     * callback.
     */
    public void sendCustomMsg(String customTextMsg, TIMValueCallBack<TIMMessage> callBack) {
        if (groupConversation == null) {
            return;
        }
        TIMMessage msg = new TIMMessage();
        //添加自定义内容
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(customTextMsg.getBytes());
        customElem.setDesc("this is one custom message");

        // A nonzero result means the element was not added; the message is dropped and the
        // callback is not called.
        if (msg.addElement(customElem) != 0) {
            Log.d(TAG, "addElement failed");
            return;
        }
        groupConversation.sendMessage(msg, callBack);
    }


    /**
     * Text counterpart of sendCustomMsg, with the same early returns before login and on
     * addElement failure.
     */
    public void sendMsg(String textMsg, TIMValueCallBack<TIMMessage> callBack) {
        if (groupConversation == null) {
            return;
        }
        TIMMessage msg = new TIMMessage();
        //添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(textMsg);

        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            Log.d(TAG, "addElement failed");
            return;
        }
        groupConversation.sendMessage(msg, callBack);
    }

    /**
     * Can be set at any time and applies from the next received batch on.
     */
    public void setOnReceiverMsgListener(LiveChatHelper.onReceiverMsgListener onReceiverMsgListener) {
        this.onReceiverMsgListener = onReceiverMsgListener;
    }

    public void setOnGetGroupConversationSuccessListener(LiveChatHelper.onGetGroupConversationSuccessListener onGetGroupConversationSuccessListener) {
        this.onGetGroupConversationSuccessListener = onGetGroupConversationSuccessListener;
    }
}
