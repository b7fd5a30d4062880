/*
 * Thread that serves one accepted socket: run reads UTF-8 lines until the peer closes and posts
 * each line to a Handler, with the sender's IP under "ip" and the text under "msg" in the message
 * data. out writes newline-terminated UTF-8 lines back on the same socket, and userId is a tag
 * kept for the caller.
 */
package com.lordanor.wkb.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class ChatSocket extends Thread {
    private Socket socket;
    private Handler handler;
    private OutputStream outputStream;
    private String userId;

    /**
     * This constructor leaves the handler null, so setHandler must be called before the thread
     * starts, or handlerMsg will fail on the first line.
     */
    public ChatSocket(Socket socket) {
        this.socket = socket;
    }

    public ChatSocket(Socket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
    }

    public String getIP() {
        return socket.getInetAddress().getHostAddress();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void out(String msg) {
        // outputStream is set only when run starts, so messages sent earlier are dropped without
        // error.
        if (outputStream != null && socket.isConnected() && !socket.isClosed()) {
            try {
                outputStream.write((msg + "\n").getBytes("UTF-8"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    public void disconnect() {
        try {
            // Closing the socket also ends run, because the blocked readLine throws.
            socket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handlerMsg(String msg) {
        Message message = handler.obtainMessage();
        Bundle data = message.getData();
        data.putString("ip", socket.getInetAddress().getHostAddress());
        data.putString("msg", msg);
        handler.sendMessage(message);
    }

    @Override
    public void run() {
        try {
            outputStream = socket.getOutputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            while (true) {
                String msg = bReader.readLine();
                // A null line means the peer closed its output, which ends the loop normally.
                if (msg == null) break;
                handlerMsg(msg);
            }
            bReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
