/*
 * Callback contract receiving a sender id and string payload per message.
 */
package net.ixrito.awkwardchat;

public interface ChatMsgListener {
    void onReceive(String senderId, String data);
}
