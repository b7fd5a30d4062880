/*
 * Keeps one process-wide list of peer sockets. publish, publish2User and disconnect are queued on
 * a single-thread executor, so they run in the order called. add and bindUser act at once on the
 * calling thread.
 */
package com.lordanor.wkb.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The peers connected to ServerListener. Messages are written to them off the calling thread.
 */
public class ChatManager {
    private static final ChatManager chatManager = new ChatManager();

    /**
     * Copy-on-write, so peers can be added while the sender thread iterates over a snapshot.
     */
    private final List<ChatSocket> sockets = new CopyOnWriteArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static ChatManager getChatManager() {
        return chatManager;
    }

    public void add(ChatSocket socket) {
        sockets.add(socket);
    }

    /**
     * Names the peer connected from ip with the user id it announced.
     */
    public void bindUser(String ip, String userId) {
        // Every peer from that address gets the id, so two peers on one address share it.
        for (ChatSocket socket : sockets) {
            if (socket.getIP().equals(ip)) {
                socket.setUserId(userId);
            }
        }
    }

    public void publish(final String msg) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                for (ChatSocket socket : sockets) {
                    socket.out(msg);
                }
            }
        });
    }

    public void publish2User(final String userId, final String msg) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                for (ChatSocket socket : sockets) {
                    // A null userId, or a peer that has not been bound, matches nothing, and the
                    // message is dropped.
                    if (userId != null && userId.equals(socket.getUserId())) {
                        socket.out(msg);
                    }
                }
            }
        });
    }

    /**
     * Closes every peer after the messages already queued have been written.
     */
    public void disconnect() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                for (ChatSocket socket : sockets) {
                    socket.disconnect();
                }
                // Later publishes reach only peers added after this point.
                sockets.clear();
            }
        });
    }
}
