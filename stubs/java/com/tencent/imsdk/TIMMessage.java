// Stand-in for Tencent IM SDK's TIMMessage (com.tencent.imsdk; its native code cannot load on the JVM).
// A message handed on to other members carries the sender's group member profile; the sender's own
// copy has none.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    String sender = "";
    private TIMGroupMemberInfo senderProfile;
    private String customStr = "";
    private TIMConversation conversation;

    /** Returns 0 when the element is added, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public int getElementCount() {
        return elems.size();
    }

    public String getSender() {
        return sender;
    }

    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        return senderProfile;
    }

    /** The service keeps no profiles, so a received message's nickname is the sender's id. */
    public String getSenderNickname() {
        return senderProfile == null ? null : sender;
    }

    public String getCustomStr() {
        return customStr;
    }

    public void setCustomStr(String customStr) {
        this.customStr = customStr;
    }

    /** The group conversation a received message came in; null for a message made here. */
    public TIMConversation getConversation() {
        return conversation;
    }

    TIMMessage handedOn(TIMGroupMemberInfo profile, TIMConversation conversation) {
        TIMMessage copy = new TIMMessage();
        copy.conversation = conversation;
        copy.elems.addAll(elems);
        copy.sender = sender;
        copy.senderProfile = profile;
        copy.customStr = customStr;
        return copy;
    }
}
