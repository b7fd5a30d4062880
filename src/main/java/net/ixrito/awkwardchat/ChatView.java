/*
 * A chat side panel for a live session, built as a LinearLayout that inflates its own layout and
 * hosts a message list and a mic-request list. Incoming IM messages are split: any message holding
 * a custom element is parsed as a JSON command and dispatched to onCustomMessageListener, and the
 * rest are buffered in msgs, which a 1700 ms timer pushes to the adapter. Control actions (live
 * and warmup start/stop, silence, mic open/close/allow/stop) go out as custom JSON elements
 * through the same Chat instance. Call init(Window, …) first, then login(). The message controls
 * are bound only after login succeeds, and chatReady gates the public send methods. currMicUid is
 * shared by every mic handler, and "0" means no user is connected.
 */
package net.ixrito.awkwardchat;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import app.math.KeyboardUtils;
import net.ixrito.awkwardchat.adapter.MessageAdapter;
import net.ixrito.awkwardchat.adapter.MicAdapter;
import net.ixrito.awkwardchat.bean.Member;
import net.ixrito.awkwardchat.bean.MicMember;

import org.json.JSONObject;

public class ChatView extends LinearLayout {

  private EditText msgEdit;
  private Button msgSend;
  private RecyclerView micRecyclerView;
  private RecyclerView messageRecyclerView;
  private ImageView msgBan;
  private TextView micBtn;
  /**
   * Called directly when mic events arrive, so it must be set through setActMsgLisnster before any
   * startmic or stopmic can reach this view.
   */
  private ChatMsgListener testMsgListener;
  private ChatMsgListener actMsgListener;

  /**
   * Kept in step from three sources: the server query after login, the local ban toggle, and
   * remote setnospeaking/setspeaking commands.
   */
  private boolean isBan = false;
  private boolean micAllow = false;

  /**
   * Set on the IM callback, read on the timer thread and cleared on the UI thread, so it needs
   * atomic visibility across threads.
   */
  private AtomicBoolean hasNewMsg = new AtomicBoolean(false);

  private TextView chatMemberCount;
  private TextView chatMicCount;
  private TextView chatMicTips;
  private String groupID;
  private String token;
  private int livePushID;

  /**
   * Displayable (non-custom) messages only, capped near 1000 entries by the trim in onNewMessage.
   */
  private List<TIMMessage> msgs;

  /**
   * Texts sent but not yet confirmed. sendTextMessage pushes each one, and a new-message callback
   * or an error pops one.
   */
  private Stack<String> msgStack;
  private Timer msgTimer;

  private Window mWindow;

  private MessageAdapter messageAdapter;
  private MicAdapter micAdapter;

  private Chat chat;

  private String usersig;
  private int userID;
  private boolean chatReady;


  /**
   * Registered both as the conversation's incoming listener and as the callback of every send, so
   * its pops and resends react to both paths.
   */
  private Chat.MessageListener messageListener = new Chat.MessageListener() {
    @Override
    public void onNewMessage(List<TIMMessage> msgs) {
      if (msgs != null) {
        for (TIMMessage msg : msgs) {
          boolean isCustom = false;
          // Every element is scanned. One custom element is enough to keep the whole message out
          // of the displayed list.
          for (int i = 0; i < msg.getElementCount(); ++i) {
            TIMElem elem = msg.getElement(i);
            TIMElemType elemType = elem.getType();
            if (elemType == TIMElemType.Custom) {
              isCustom = true;
              TIMCustomElem customElem = (TIMCustomElem) elem;

              byte[] data = customElem.getData();
              String dataString = new String(data, Charset.forName("UTF-8"));
              Map<String, Object> map = Command.getMsg(dataString);
              // Payloads that Command.getMsg cannot parse are dropped without notice.
              if (map != null) {
                String action = (String) map.get("action");
                JSONObject rawData = (JSONObject) map.get("data");
                onCustomMessageListener.onMessage(msg.getSender(), action, rawData);
              }
            }
          }

          if (!isCustom) {
            ChatView.this.msgs.add(msg);
          }
        }

        // Past 1000 entries, everything from index 900 onward is kept. For example, 1005 messages
        // become the newest 105. The new list reaches the adapter on the next timer refresh.
        if (ChatView.this.msgs.size() > 1000) {
          ChatView.this.msgs.subList(900, ChatView.this.msgs.size());
          ChatView.this.msgs = new ArrayList<>(ChatView.this.msgs.subList(900, ChatView.this.msgs.size()));
        }

        ChatView.this.hasNewMsg.set(true);
      }

      // A pending text was delivered, so it no longer needs a resend
      if (!ChatView.this.msgStack.empty()) {
        ChatView.this.msgStack.pop();
      }
    }

    @Override
    public void onError(int code, String desc) {
      // Resend the last pending text, if any
      try {
        // pop throws EmptyStackException on an empty stack, which the catch below absorbs. The
        // popped text is not pushed back, so a later error resends the next older pending text
        // instead.
        String tmpMsg = ChatView.this.msgStack.pop();
        if (tmpMsg != null) {
          ChatView.this.chat.send(tmpMsg, messageListener);
        }
      } catch (EmptyStackException ex) {

      }
    }
  };

  private Chat.MemberListener memberListener = new Chat.MemberListener() {
    @Override
    public void onSuccess(List<TIMGroupMemberInfo> infos) {
      // Converts the group member infos to Member objects and shows their count as "(n)".
      List<Member> members = ChatView.this.chat.getMembers(infos);
      ChatView.this.chatMemberCount.setText("(" + members.size() + ")");
    }

    @Override
    public void onError(int code, String desc) {

    }
  };

  private Context mContext;

  public ChatView(Context context) {
    super(context);
    mContext = context;
    init();
  }

  public ChatView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    init();
  }

  /**
   * Must run before initView, because the adapters are built around msgs and chat.getMics().
   */
  private void init() {
    LayoutInflater.from(mContext).inflate(R.layout.view_chat_, this, true);
    msgs = new ArrayList<>();
    msgStack = new Stack<>();
    chat = new Chat();
    initView();
  }

  /**
   * Only stores values. login and the later silence, mic and member calls read them, and
   * hideBottomUIMenu needs the window, so this must come before login().
   */
  public void init(Window window, int userID, String usersig, String liveCode, int livePushID, String groupId, String token) {
    this.mWindow = window;
    this.livePushID = livePushID;
    this.userID = userID;
    this.usersig = usersig;
    this.groupID = groupId;
    this.token = token;
  }

  /**
   * Readiness stays false until loginListener succeeds and initData sets it.
   */
  public void login() {
    chatReady = false;
    initChat();
  }

  /**
   * Cancels the timer so no refresh is posted after logout. sendMicStatus(false) also resets
   * currMicUid.
   */
  public void logout() {
    chat.logout();
    sendMicStatus(false);
    chatReady = false;
    if (msgTimer != null) {
      msgTimer.cancel();
    }
  }

  public boolean isReady() {
    return chatReady;
  }

  /**
   * Never reset in this class, so all login() calls on one view share at most three retries.
   */
  private int loginRetryTimes = 0;
  private Chat.LoginListener loginListener = new Chat.LoginListener() {
    @Override
    public void onSuccess(String tinyID, String identifier) {
      ChatView.this.messageAdapter.setSelf(tinyID, identifier);
      initData();
      initMsgEditor();
      // The server's current state is written back with setSilence, then applied to the local flag
      // and icon.
      chat.getSilence(token, livePushID, new Chat.SilenceListener() {
        @Override
        public void silence(boolean isSilence) {
          if (isSilence) {
            chat.setSilence(token, livePushID, true);
            isBan = true;
          } else {
            chat.setSilence(token, livePushID, false);
            isBan = false;
          }
          silenceUI(isBan);
        }
      });
      sendMicStatus(false);
    }

    @Override
    public void onError(int code, String desc) {
      if (loginRetryTimes < 3) {
        loginRetryTimes ++;
        initChat();
      }
    }
  };

  /**
   * Does nothing before login completes. It broadcasts the action and shows the mic button;
   * warmupStart works the same way.
   */
  public void liveStart() {
    if (chatReady) {
      TIMCustomElem elem = new TIMCustomElem();
      elem.setData("{\"action\":\"startlive\",\"data\":{}}".getBytes(Charset.forName("UTF-8")));
      chat.send(elem, messageListener);
      initMicButton(true);
    }
  }

  /**
   * Hides the mic button and detaches its click handler. warmupStop matches it.
   */
  public void liveStop() {
    if (chatReady) {
      TIMCustomElem elem = new TIMCustomElem();
      elem.setData("{\"action\":\"stoplive\",\"data\":{}}".getBytes(Charset.forName("UTF-8")));
      chat.send(elem, messageListener);
      initMicButton(false);
    }
  }

  public void warmupStart() {
    if (chatReady) {
      TIMCustomElem elem = new TIMCustomElem();
      elem.setData("{\"action\":\"startwarmup\",\"data\":{}}".getBytes(Charset.forName("UTF-8")));
      chat.send(elem, messageListener);
      initMicButton(true);
    }
  }

  public void warmupStop() {
    if (chatReady) {
      TIMCustomElem elem = new TIMCustomElem();
      elem.setData("{\"action\":\"stopwarmup\",\"data\":{}}".getBytes(Charset.forName("UTF-8")));
      chat.send(elem, messageListener);
      initMicButton(false);
    }
  }

  /**
   * The caller builds the payload. Both test methods hide the mic button.
   */
  public void testStart(TIMCustomElem elem) {
    if (chatReady) {
      chat.send(elem, messageListener);
      initMicButton(false);
    }
  }

  public void testStop(TIMCustomElem elem) {
    if (chatReady) {
      chat.send(elem, messageListener);
      initMicButton(false);
    }
  }

  private void initChat() {
    chat.init(getContext());
    chat.login(userID, usersig, loginListener);
  }

  /**
   * Member fetch, conversation setup and listener registration happen before chatReady is set and
   * the timer starts.
   */
  private void initData() {
    chat.getMembers(groupID, memberListener);
    chat.initConversation(groupID);
    chat.onNewMessage(messageListener);
    chatReady = true;
    initMsgTimer();

  }

  /**
   * The keyboard is hidden before the empty check, so an empty send still closes it. The text is
   * pushed before sending so that onError can resend it.
   */
  private void sendTextMessage() {
    KeyboardUtils.hideKeyboard(msgEdit);
    String msg = msgEdit.getText().toString();
    if (msg.length() == 0) {
      return ;
    }

    msgStack.push(msg);
    chat.send(msg, messageListener);

    msgEdit.setText("");
    msgEdit.clearFocus();
    hideBottomUIMenu();
  }

  /**
   * Runs on a background thread, first at once and then every 1700 ms. Adapter and scroll work is
   * posted to the view's UI thread.
   */
  private void initMsgTimer() {
    msgTimer = new Timer();
    msgTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        if (ChatView.this.hasNewMsg.get() && ChatView.this.msgs.size() > 0) {
          post(new Runnable() {
            public void run() {
              messageAdapter.refresh(msgs);
              // The size > 0 check above keeps this index at 0 or more. The flag clears only after
              // the adapter refresh.
              messageRecyclerView.smoothScrollToPosition(msgs.size() - 1);
              hasNewMsg.set(false);
              Log.d("######", "refresh...");
            }
          });
        }
      }
    }, 0, 1700);
  }

  /**
   * option is passed through to chat.getMembers. The call sites use 1 for join and 0 for quit.
   */
  private void refreshMembers(Member member, int option) {
    if (member == null) {
      return ;
    }

    List<Member> members = chat.getMembers(member.timId, member.username, option);
    chatMemberCount.setText("(" + members.size() + ")");
  }

  /**
   * Uses a placeholder member with null fields. Call sites pass -1 after the mic is closed and -2
   * to recompute after a change.
   */
  private void refreshMics(int option) {
    refreshMics(new Member(null, null, null), option);
  }

  private void refreshMics(Member member, int option) {
    if (member == null) {
      return ;
    }

    List<MicMember> mics = chat.getMics(member.timId, member.username, option);
    chatMicCount.setText("(" + mics.size() + ")");
    chatMicTips.setText("连麦已开启 " + mics.size() + " 人要麦");

    // While someone is connected, only the entry matching currMicUid shows as connected and none
    // can be connected. With currMicUid "0", all show as disconnected and connectable.
    for (MicMember mic : mics) {
      if (!currMicUid.equals("0")) {
        if (mic.timId.equals(currMicUid)) {
          mic.setConnection(true);
        } else {
          mic.setConnection(false);
        }
        mic.setConnectable(false);
      } else {
        mic.setConnection(false);
        mic.setConnectable(true);
      }
    }

    micAdapter.refresh(mics);
  }

  /**
   * Runs refreshMics(-2) on the UI thread after delay ms. stopstream uses 2000.
   */
  private void refreshMicsWhenChange(int delay) {
    postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshMics(-2);
      }
    }, delay);
  }

  /**
   * The message adapter starts with the same list instance as msgs, until the trim replaces it.
   */
  private void initView() {
    messageRecyclerView = (RecyclerView) findViewById(R.id.recycler_msg);
    messageAdapter = new MessageAdapter(msgs);
    LinearLayoutManager messageLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    messageRecyclerView.setLayoutManager(messageLayoutManager);
    messageRecyclerView.setItemViewCacheSize(8);
    messageRecyclerView.setAdapter(messageAdapter);

    micRecyclerView = (RecyclerView) findViewById(R.id.recycler_member);
    micAdapter = new MicAdapter(chat.getMics(), onMicItemClickListener);
    LinearLayoutManager micLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    micRecyclerView.setLayoutManager(micLayoutManager);
    micRecyclerView.setItemViewCacheSize(8);
    micRecyclerView.setAdapter(micAdapter);

    final LinearLayout chatBtn = (LinearLayout)findViewById(R.id.chat_chat_btn);
    final LinearLayout chatPanel = (LinearLayout)findViewById(R.id.msg_panel);
    final TextView chatText = (TextView)findViewById(R.id.chat_chat_text);
    final LinearLayout memberBtn = (LinearLayout)findViewById(R.id.chat_member_btn);
    final LinearLayout memberPanel = (LinearLayout)findViewById(R.id.chat_member_panel);
    final TextView memberText = (TextView)findViewById(R.id.chat_member_text);
    // The tabs swap panels; green marks the active label and count, grey the inactive ones.
    chatBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        memberPanel.setVisibility(View.GONE);
        chatPanel.setVisibility(View.VISIBLE);
        chatText.setTextColor(0xff41be56);
        chatMemberCount.setTextColor(0xff41be56);
        memberText.setTextColor(0xff505050);
        chatMicCount.setTextColor(0xff505050);
      }
    });

    memberBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        memberPanel.setVisibility(View.VISIBLE);
        chatPanel.setVisibility(View.GONE);
        chatText.setTextColor(0xff505050);
        chatMemberCount.setTextColor(0xff505050);
        memberText.setTextColor(0xff41be56);
        chatMicCount.setTextColor(0xff41be56);
      }
    });

    // Looked up after the tab listeners are created. They are assigned before any click can run.
    chatMemberCount = (TextView) findViewById(R.id.chat_member_count);
    chatMicCount = (TextView) findViewById(R.id.chat_mic_count);
    chatMicTips = (TextView) findViewById(R.id.chat_mic_tips);
  }

  /**
   * Runs only after login succeeds, so text sending and the ban toggle are inert before then.
   */
  private void initMsgEditor() {
    msgEdit = (EditText) findViewById(R.id.msg_text);
    msgEdit.setEnabled(true);
    msgEdit.setOnEditorActionListener(editorActionListener);
    msgSend = (Button) findViewById(R.id.send);
    msgSend.setOnClickListener(msgBtnsListener);
    msgBan = (ImageView) findViewById(R.id.msg_ban);
    msgBan.setOnClickListener(msgBtnsListener);
  }

  /**
   * Looks up micBtn again each call. A hidden button also loses its click handler.
   */
  private void initMicButton(boolean display) {
    micBtn = (TextView) findViewById(R.id.mic_btn);
    if (display) {
      micBtn.setVisibility(View.VISIBLE);
      micBtn.setOnClickListener(msgBtnsListener);
    } else {
      micBtn.setVisibility(View.GONE);
      micBtn.setOnClickListener(null);
    }
  }

  /**
   * One handler serves send, ban and mic, and picks its branch by view id.
   */
  private View.OnClickListener msgBtnsListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();

      if (id == R.id.send) {
        sendTextMessage();
      }

      if (id == R.id.msg_ban) {
        // Each toggle updates the server state, broadcasts the matching action to the group, flips
        // the flag, then updates the icon.
        if (isBan) {
          chat.setSilence(token, livePushID, false);
          TIMCustomElem elem = new TIMCustomElem();
          elem.setData("{\"action\":\"setspeaking\",\"data\":{}}".getBytes(Charset.forName("UTF-8")));
          chat.send(elem, messageListener);
          isBan = false;
        } else {
          chat.setSilence(token, livePushID, true);
          TIMCustomElem elem = new TIMCustomElem();
          elem.setData("{\"action\":\"setnospeaking\",\"data\":{}}".getBytes(Charset.forName("UTF-8")));
          chat.send(elem, messageListener);
          isBan = true;
        }
        silenceUI(isBan);
      }

      if (id == R.id.mic_btn) {
        if (micAllow) {
          sendMicStatus(false);
        } else {
          sendMicStatus(true);
        }
      }
    }
  };

  /**
   * The allow branch touches micBtn directly, so it runs only from the mic button, which exists
   * after initMicButton.
   */
  private void sendMicStatus(boolean allow) {
    if (allow) {
      TIMCustomElem elem = new TIMCustomElem();
      elem.setData("{\"action\":\"openmic\", \"data\":{}}".getBytes(Charset.forName("UTF-8")));
      chat.send(elem, messageListener);

      micBtn.setText("停用连麦");
      micBtn.setTextColor(getResources().getColor(R.color.red));
      chatMicTips.setText("连麦已开启 0 人要麦");
      chat.setMic(token, livePushID, true);
      micAllow = true;

    } else {
      TIMCustomElem elem = new TIMCustomElem();
      elem.setData("{\"action\":\"closemic\", \"data\":{}}".getBytes(Charset.forName("UTF-8")));
      chat.send(elem, messageListener);

      chat.setMic(token, livePushID, false);
      micAllow = false;
      // Clearing the connected user makes every requester connectable again.
      currMicUid = "0";
      if (micBtn != null) {
        micBtn.setText("开启连麦");
        micBtn.setTextColor(getResources().getColor(R.color.green));
        refreshMics(-1);
        chatMicCount.setText("(0)");
        chatMicTips.setText("已停用连麦");
      }
    }
  }

  /**
   * "0" means no user is connected on the mic.
   */
  private String currMicUid = "0";
  /**
   * Type 1 connects the clicked user. Any other type disconnects them. The uid fills both userid
   * and username in the payload.
   */
  private MicAdapter.OnItemClickListener onMicItemClickListener = new MicAdapter.OnItemClickListener() {
    @Override
    public void onClick(String uid, int type) {
      if (type == 1) {
        currMicUid = uid;
        String msg = String.format("{\"action\":\"allowmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}", uid, uid);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(msg.getBytes(Charset.forName("UTF-8")));
        chat.send(elem, messageListener);
        refreshMics(-2);
      } else {
        // The host is told to stop before the stopmic broadcast and the list refresh.
        actMsgListener.onReceive("stopmic", null);
        String msg = String.format("{\"action\":\"stopmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}", uid, uid);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(msg.getBytes(Charset.forName("UTF-8")));
        chat.send(elem, messageListener);
        // Option 0 is the same one used for cancelmic and quit.
        refreshMics(new Member(uid, uid, uid), 0);

        chatMicCount.setText("(0)");
        chatMicTips.setText("连麦已开启 0 人要麦");
        currMicUid = "0";
      }
    }
  };

  private void silenceUI(boolean ban) {
    if (ban) {
      msgBan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_ban_cancel));
    } else {
      msgBan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_ban));
    }
  }

  /**
   * Returns true, so every editor action is consumed, including ones that do not send.
   */
  private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEND) {
        sendTextMessage();
      }
      return true;
    }
  };

  /**
   * SDK 12–18 only hides the navigation and status bars. SDK 19 and later add sticky immersive
   * mode and stable layout flags. SDK 11 and below are left unchanged.
   */
  private void hideBottomUIMenu() {
    if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
      mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    } else if (Build.VERSION.SDK_INT >= 19) {
      View decorView = mWindow.getDecorView();
      int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decorView.setSystemUiVisibility(uiOptions);
    }
  }

  public void setTestMsgListenerMsgLisnster(ChatMsgListener lisnster) {
    testMsgListener = lisnster;
  }

  public void setActMsgLisnster(ChatMsgListener lisnster) {
    actMsgListener = lisnster;
  }

  /**
   * Exposed through getChatMsgListener so the host can ask this view to broadcast startmic or
   * stopmic for currMicUid. Other actions fall through unhandled.
   */
  private ChatMsgListener chatMsgListener = new ChatMsgListener() {
    @Override
    public void onReceive(String action, String data) {
      switch (action) {
      case "startmic":
        Log.d("######", "send start ");
        String msg = String.format("{\"action\":\"startmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}", currMicUid, currMicUid);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(msg.getBytes(Charset.forName("UTF-8")));
        chat.send(elem, messageListener);
        break;

      case "stopmic":
        Log.d("######", "send stop ");
        msg = String.format("{\"action\":\"stopmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}", currMicUid, currMicUid);
        elem = new TIMCustomElem();
        elem.setData(msg.getBytes(Charset.forName("UTF-8")));
        chat.send(elem, messageListener);

        // Clears the counters and connected user locally, since the view ignores its own stopmic
        // echo.
        chatMicCount.setText("(0)");
        chatMicTips.setText("连麦已开启 0 人要麦");
        currMicUid = "0";

        break;
      }
    }
  };

  public ChatMsgListener getChatMsgListener() {
    return chatMsgListener;
  }

  /**
   * Dispatches parsed commands. member comes from Command.getMember(data) and may be null, which
   * refreshMembers and refreshMics treat as a no-op.
   */
  private OnCustomMessageListener onCustomMessageListener = ((sender, action, data) -> {
    Log.d("######", "action " + action);
    Member member = null;
    member = Command.getMember(data);

    switch (action) {
      case "join":
        refreshMembers(member, 1);
        break;
      case "quit":
        refreshMembers(member, 0);
        // Events sent by this client come back through the conversation, so the mic-related cases
        // skip them when the sender is chat.self().
        if (!sender.equals(chat.self())) {
          currMicUid = "0";
          refreshMics(member, 0);
          actMsgListener.onReceive("stopmic", null);
        }
        break;
      case "setnospeaking":
        isBan = true;
        msgBan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_ban_cancel));
        break;
      case "setspeaking":
        isBan = false;
        msgBan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_ban));
        break;
      case "applymic":
        refreshMics(member, 1);
        break;
      case "cancelmic":
        refreshMics(member, 0);
        break;
      case "startmic":
        if (member != null && !sender.equals(chat.self())) {
          currMicUid = member.timId;
          chatMicTips.setText(member.username + "连麦中");
          actMsgListener.onReceive("startmic", null);
        }
        break;
      case "stopmic":
        if (!sender.equals(chat.self())) {
          currMicUid = "0";
          refreshMics(member, 0);
          actMsgListener.onReceive("stopmic", null);
        }
        break;
      case "stopstream":
        refreshMicsWhenChange(2000);
        break;
      case "answertest":
        if (testMsgListener != null) {
          testMsgListener.onReceive("answertest", data.toString());
        }
        break;
      default:
    }
  });

  /**
   * Receives the sender, action name and JSON data of each parsed custom element.
   */
  public interface OnCustomMessageListener {
    void onMessage(String sender, String action, JSONObject data);
  }
}
