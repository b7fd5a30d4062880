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
    private volatile boolean stopped;

    public ServerListener(Handler handler) {
        this.handler = handler;
    }

    public void startServer() {
        if (getState() == State.NEW) {
            start();
        }
    }

    public void stopServer() {
        stopped = true;
        synchronized (this) {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                if (stopped) {
                    return;
                }
                serverSocket = new ServerSocket(12125);
            }
            while (!stopped) {
                Socket socket = serverSocket.accept();
                ChatSocket chatSocket = new ChatSocket(socket, handler);
                ChatManager.getChatManager().add(chatSocket);
                chatSocket.start();
            }
        } catch (Exception ex) {
            // Closing the socket in stopServer ends a waiting accept this way.
            if (!stopped) {
                ex.printStackTrace();
            }
        }
    }
}
