/*
 * Keeps one TCP command connection at a time to the share receiver. Connects, sends and
 * disconnects are queued on one sender thread, in call order. Each connection also gets its own
 * reader thread, which parses frames and turns actions into handler messages. The socket and
 * writer fields are shared by both threads and are read and changed only under the instance lock.
 * The reader checks that its socket is still the current one before acting, so a replaced or
 * closed connection goes quiet. Sends have no effect until a connect has set a writer.
 */
package com.lordanor.wkb.remote;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.stream2.ByteConverter;

/**
 * Command channel of a screen share. Messages travel both ways in the frame RaceUtil uses with the
 * same receiver: a 4-byte type (2), a 4-byte body length, both little-endian, then a UTF-8 JSON
 * body {"action": ..., "data": {...}}.
 * <p>
 * Sent: "connect" (device), "picturesize" {fullscreen}, "crop" {left, top, width, height},
 * "quit". Received: "params" {videoport, audioport, clientwidth, clientheight} and "quit".
 * <p>
 * The handler gets 11001 connected, 11002 connect failed, 11003 connection closed by the peer or
 * broken, 11004 share parameters (the data values as strings in the message bundle), 11005 the
 * peer quit.
 */
public class CommandClient {
    private static final String TAG = "CommandClient";
    private static final int MSG_TYPE_JSON = 2;
    /**
     * A frame with a negative length, or one claiming more than 65536 bytes, is treated as a
     * broken stream: the reader throws and, if its socket is still current, reports 11003.
     */
    private static final int MAX_BODY = 64 * 1024;

    private final Handler handler;
    // Connects and sends run here in order, off the caller's thread.
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private Socket socket;
    private OutputStream writer;

    public CommandClient(Handler handler) {
        this.handler = handler;
    }

    public void connect(final String host, final int port) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // Any earlier connection is closed first, so its reader finds it is no longer
                // current and stays silent.
                closeSocket();
                Socket s = new Socket();
                try {
                    // Waits at most 3000 ms; a timeout or refusal lands in the catch and is
                    // reported as 11002.
                    s.connect(new InetSocketAddress(host, port), 3000);
                    s.setKeepAlive(true);
                    synchronized (CommandClient.this) {
                        socket = s;
                        writer = s.getOutputStream();
                    }
                    // The reader starts before "connect" is written. An IOException from getting
                    // the input stream is handled by the catch like a failed connect.
                    startReader(s);
                    JSONObject data = new JSONObject();
                    data.put("os", "Android " + Build.VERSION.RELEASE + " " + Build.MANUFACTURER + " " + Build.MODEL);
                    // The only data sent is "Android" followed by the release, maker and model.
                    // 11001 follows only after this write.
                    write("connect", data);
                    handler.sendEmptyMessage(11001);
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "connect " + host + ":" + port + " failed", e);
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    // The fields are cleared only while they still hold this attempt's socket, so
                    // a failure never clears a different connection.
                    synchronized (CommandClient.this) {
                        if (socket == s) {
                            socket = null;
                            writer = null;
                        }
                    }
                    handler.sendEmptyMessage(11002);
                }
            }
        });
    }

    public void sendPictureSize(boolean fullScreen) {
        JSONObject data = new JSONObject();
        try {
            data.put("fullscreen", fullScreen ? 1 : 0);
        } catch (JSONException e) {
            return;
        }
        send("picturesize", data);
    }

    public void sendCrop(float left, float top, float width, float height) {
        JSONObject data = new JSONObject();
        try {
            data.put("left", left);
            data.put("top", top);
            data.put("width", width);
            data.put("height", height);
        } catch (JSONException e) {
            return;
        }
        send("crop", data);
    }

    /**
     * Closes the channel; with notify the peer is told "quit" first. A closed channel reports
     * nothing more to the handler.
     */
    public void disconnect(final boolean notify) {
        // This runs after any connect or send queued before it. The quit message is skipped
        // silently when there is no writer.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (notify) {
                    try {
                        write("quit", new JSONObject());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                closeSocket();
            }
        });
    }

    /**
     * Write failures are only logged. The handler hears of a broken link only through the reader's
     * 11003.
     */
    private void send(final String action, final JSONObject data) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(action, data);
                } catch (IOException e) {
                    Log.w(TAG, "send " + action + " failed", e);
                }
            }
        });
    }

    /**
     * Shares the lock with closeSocket, so a frame is never written while the socket is being
     * swapped or closed. Example: a 40-byte body gives a 48-byte frame of type 2, length 40, then
     * the body.
     */
    private synchronized void write(String action, JSONObject data) throws IOException {
        if (writer == null) return;
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("data", data);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The length is the UTF-8 byte count, so a character that encodes to two bytes counts as
        // two.
        byte[] body = json.toString().getBytes("UTF-8");
        writer.write(ByteConverter.intToBytes(MSG_TYPE_JSON));
        writer.write(ByteConverter.intToBytes(body.length));
        writer.write(body);
        writer.flush();
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
        writer = null;
    }

    private synchronized boolean isCurrent(Socket s) {
        return socket == s;
    }

    private void startReader(final Socket s) throws IOException {
        final InputStream in = s.getInputStream();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bytes 0–3 hold the type, which is not checked. Bytes 4–7 are copied out and
                // decoded as the body length.
                byte[] head = new byte[8];
                byte[] len = new byte[4];
                try {
                    while (true) {
                        readFully(in, head);
                        System.arraycopy(head, 4, len, 0, 4);
                        int size = ByteConverter.bytesToInt(len);
                        if (size < 0 || size > MAX_BODY) throw new IOException("bad frame length " + size);
                        byte[] body = new byte[size];
                        readFully(in, body);
                        // A frame that arrives after the socket was replaced or closed is dropped,
                        // and the thread ends without telling the handler.
                        if (!isCurrent(s)) return;
                        if (onMessage(new String(body, "UTF-8"))) return;
                    }
                } catch (IOException e) {
                    // A socket closed by disconnect or a newer connect is not reported.
                    if (isCurrent(s)) {
                        // The link is cleared before 11003 goes out, so later sends are dropped by
                        // write.
                        closeSocket();
                        handler.sendEmptyMessage(11003);
                    }
                }
            }
        }, TAG).start();
    }

    /**
     * Returns true when the message ends the channel.
     */
    private boolean onMessage(String text) {
        Log.d(TAG, "received " + text);
        try {
            JSONObject json = new JSONObject(text);
            String action = json.optString("action");
            if ("params".equals(action)) {
                // A missing or non-object "data" throws a JSONException; it is logged and reading
                // goes on.
                JSONObject data = json.getJSONObject("data");
                Message msg = handler.obtainMessage(11004);
                Bundle bundle = new Bundle();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bundle.putString(key, data.getString(key));
                }
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if ("quit".equals(action)) {
                // The socket is cleared before 11005 is sent. Returning true ends the reader
                // without another read, so no 11003 follows.
                closeSocket();
                handler.sendEmptyMessage(11005);
                return true;
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad message " + text, e);
        }
        return false;
    }

    /**
     * One read may return fewer bytes than asked, so it loops until the buffer is full. For
     * example, a 100-byte body arriving as 60 and then 40 bytes takes two reads. A return of -1
     * becomes an IOException, which the reader treats as a broken link.
     */
    private static void readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) throw new IOException("closed");
            off += n;
        }
    }
}
