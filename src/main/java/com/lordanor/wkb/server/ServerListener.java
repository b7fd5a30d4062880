package com.lordanor.wkb.server;

import android.os.Handler;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the advertised port (12125) and hands each peer to ChatManager as a ChatSocket that
 * reports its lines to the handler. stopServer closes the listening socket, which ends the thread.
 */
public class ServerListener extends Thread {
    private Handler handler;
    private ServerSocket serverSocket;

    public ServerListener(Handler handler) {
        this.handler = handler;
    }

    public void startServer() {
        if (!isAlive()) {
            start();
        }
    }

    public void stopServer() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(12125);
            while (!serverSocket.isClosed()) {
                Socket socket = serverSocket.accept();
                ChatSocket chatSocket = new ChatSocket(socket, handler);
                ChatManager.getChatManager().add(chatSocket);
                chatSocket.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
