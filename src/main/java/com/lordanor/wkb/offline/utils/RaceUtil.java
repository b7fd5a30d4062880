/*
 * Keeps one TCP connection to a race answer device and exchanges length-framed text messages over
 * it using two background threads. Callers queue connect, send and disconnect requests in
 * msgQueue. The send thread takes them in order, so socket setup, writes and teardown all happen
 * on that thread. A send queued before its connect finds no writer and is dropped. The receive
 * thread reads frames while connecting is true. It passes each message body, like the connection
 * result, to a Handler that calls the MessageListener.
 */
package com.lordanor.wkb.offline.utils;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lordanor.wkb.remote.ScreenShareManager;

import app.stream2.ByteConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 抢答器相关工具类
 */

public class RaceUtil {

    private static final String TAG = "RaceUtils";

    /**
     * Message kinds 1, 4 and 5 travel through msgQueue to the send thread; kinds 2 and 3 travel
     * through the Handler to the listener.
     */
    private static final int MSGTYPE_CONNECT = 1;
    private static final int MSGTYPE_CONNECT_STATUS = 2;
    private static final int MSGTYPE_MSG_RECEIVED = 3;
    private static final int MSGTYPE_SEND_MSG = 4;
    private static final int MSGTYPE_DISCONNECTED = 5;

    private Socket socket;
    private InputStream reader;
    private OutputStream writer;

    /**
     * True between a successful connect and the next disconnect. It is volatile because the
     * receive thread and readBytes poll it while the send thread changes it.
     */
    private volatile boolean connecting = false;

    private MessageListener messageListener;

    private MessageSendThread messageSendThread;
    private MessageReceiveThread messageReceiveThread;

    /**
     * A concurrent queue, because callers on any thread offer requests while the send thread
     * polls.
     */
    private Queue<Message> msgQueue = new ConcurrentLinkedQueue<Message>();


    /**
     * Created without a Looper argument, so it is bound to the thread that builds the instance,
     * and that thread must have a Looper. Listener callbacks run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            switch (msg.what){
                case MSGTYPE_CONNECT_STATUS:
                    Log.i(TAG, "START_RECEIVE_SUCCESS="+data);
                    if (messageListener != null) {
                        // The payload "1" means the connection succeeded; anything else means it
                        // failed.
                        messageListener.onConnected("1".equals(data));
                    }
                    break;
                case MSGTYPE_MSG_RECEIVED:
                    if (messageListener != null) {
                        messageListener.onReceived(data);
                    }
                    break;
            }
        }
    };

    public interface MessageListener {

        void onConnected(boolean isConnected);

        void onReceived(String msg);

    }

    /**
     * Every instance starts its own pair of endless threads; getInstance returns the shared one.
     */
    public RaceUtil() {
        startReceiveLoop();
        startSendLoop();
    }

    public boolean isConnecting() {
        return connecting;
    }

    private static class RaceUtilHolder{
        private static final RaceUtil INSTANCE = new RaceUtil();
    }

    public static final RaceUtil getInstance() {
        return RaceUtilHolder.INSTANCE;
    }

    public void connect(String address) {
        offerMsg(MSGTYPE_CONNECT, address);
    }

    /**
     * The listener is cleared before the request is queued, so callbacks still waiting in the
     * Handler find no listener when they run.
     */
    public void disconnect() {
        messageListener = null;
        offerMsg(MSGTYPE_DISCONNECTED, "");
    }

    public void send(String msg) {
        offerMsg(MSGTYPE_SEND_MSG, msg);
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    private void sendMessage(int msgType, String data) {
        Message msg = getMessage(msgType, data);
        handler.sendMessage(msg);
    }

    @NonNull
    private Message getMessage(int msgType, String data) {
        Message msg = Message.obtain();
        msg.what = msgType;
        msg.obj = data;
        return msg;
    }

    private void offerMsg(int msgType, String data) {
        Message msg = getMessage(msgType, data);
        if (msgQueue != null) {
            msgQueue.offer(msg);
        }
    }

    private void startSendLoop() {
        if (messageSendThread == null) {
            messageSendThread = new MessageSendThread();
            messageSendThread.start();
        }
    }



    private class MessageSendThread extends Thread {
        @Override
        public void run() {
            // Polls forever, handling one request per pass. It sleeps 10 ms only when the queue is
            // empty, so a burst of requests is worked through without delay.
            while (true) {
                if (msgQueue != null) {
                    if (!msgQueue.isEmpty()) {
                        if (msgQueue.size() > 0) {
                            Message msg = msgQueue.poll();
                            if (msg != null) {
                                String data = (String) msg.obj;
                                switch (msg.what) {
                                    case MSGTYPE_SEND_MSG:
                                        Log.i(TAG, "sendMsg="+data);
                                        // With no connection or with empty text the request is
                                        // dropped silently. A write error is only printed and does
                                        // not close the connection.
                                        if (writer != null && !TextUtils.isEmpty(data)) {
                                            try {
                                                byte[] sendBytes = params2Bytes(data);
                                                writer.write(sendBytes, 0, sendBytes.length);
                                                writer.flush();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    case MSGTYPE_CONNECT:
                                        Log.i(TAG, "sendMsg=CONNECT");
                                        connectInternal(data);
                                        break;
                                    case MSGTYPE_DISCONNECTED:
                                        Log.i(TAG, "sendMsg=disConnectInternal");
                                        disConnectInternal();
                                        break;
                                }
                            }
                        }
                    }
                }
                // Waits a little while there is nothing to send instead of spinning.
                if (msgQueue == null || msgQueue.isEmpty()) pause();
            }
        }
    }

    /**
     * connecting is set to false before anything is closed, which stops readBytes and the receive
     * loop from reading further. A call while already disconnected returns at once.
     */
    private synchronized void disConnectInternal() {
        if (!connecting) {
            Log.i(TAG, "当前已经是断开连接状态了");
            return;
        }

        connecting = false;
        try {
            if (socket != null) {
                if (!socket.isClosed()) {
                    socket.close();
                }
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (writer != null) {
            try {
                writer.close();
                writer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignored, with no status callback, when already connected. The port is the value of
     * ScreenShareManager's getShareMode. The attempt gives up after 3000 ms and then reports "0".
     */
    private synchronized void connectInternal(String address) {
        if (connecting) {
            Log.i(TAG, "当前已经在连接状态");
            return;
        }

        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, ScreenShareManager.getInstance().getShareMode()), 3000);
            socket.setKeepAlive(true);

            reader = socket.getInputStream();
            writer = socket.getOutputStream();

            connecting = true;
            sendMessage(MSGTYPE_CONNECT_STATUS, "1");
        } catch (IOException e) {
            e.printStackTrace();
            sendMessage(MSGTYPE_CONNECT_STATUS, "0");
        }
    }

    /**
     * Builds an outgoing frame: the bytes ByteConverter gives for type 2, then those for the body
     * length, then the UTF-8 body. For "{}" the body is 2 bytes and the length field holds 2.
     */
    private byte[] params2Bytes(String data) {
        byte[] sendByte = null;

        try {
            sendByte = data.getBytes("UTF-8");
            byte[] typeByte = ByteConverter.intToBytes(2);
            byte[] lengthByte = ByteConverter.intToBytes(sendByte.length);
            byte[] bytes = new byte[typeByte.length + lengthByte.length + sendByte.length];
            System.arraycopy(typeByte, 0, bytes, 0, typeByte.length);
            System.arraycopy(lengthByte, 0, bytes, typeByte.length, lengthByte.length);
            System.arraycopy(sendByte, 0, bytes, typeByte.length + lengthByte.length, sendByte.length);
            return bytes;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private void startReceiveLoop() {
        if (messageReceiveThread == null) {
            messageReceiveThread = new MessageReceiveThread();
            messageReceiveThread.start();
        }
    }

    private class MessageReceiveThread extends Thread {

        @Override
        public void run() {
            // Alternates between header and body. readType true means the next read is the 8-byte
            // header; false means the body whose size that header gave.
            int bodySize = 0;
            byte[] head = new byte[4];
            boolean readType = true;
            while (true) {
                if (connecting) {
                    // The stream is captured before reading so the error path can tell whether it
                    // still belongs to the current connection.
                    InputStream in = reader;
                    try {
                        if (readType) {
                            byte[] tmpByte = readBytes(in, 8);
                            // Only the second four header bytes are used, as the body length; the
                            // first four are skipped.
                            System.arraycopy(tmpByte, 4, head, 0, 4);
                            bodySize = ByteConverter.bytesToInt(head);//得到消息体长度
                            Log.i(TAG, "bodySize=" + bodySize);
                            // A body over 2048 bytes is treated as a read error and closes the
                            // connection. A body size of 0 delivers an empty string.
                            if (bodySize > 2048) {//需要读的byte长度
                                throw new IOException();
                            } else {
                                readType = false;
                            }
                        } else {
                            byte[] tmpByte = readBytes(in, bodySize);
                            byte[] bodyByte = new byte[bodySize];
                            System.arraycopy(tmpByte, 0, bodyByte, 0, bodySize);
                            // The body is decoded with the platform default charset, while
                            // outgoing bodies are encoded as UTF-8.
                            String msg = new String(bodyByte);
                            Log.i(TAG, "msg=" + msg);
                            sendMessage(MSGTYPE_MSG_RECEIVED, msg);
                            readType = true;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read error on the current stream closes the connection. The receive
                        // loop then idles until connect succeeds again.
                        readType = true;
                        // Takes the same lock as connectInternal and disConnectInternal. It
                        // disconnects only if reader is still the stream that failed, so an error
                        // from an old stream cannot close a connection opened after it.
                        synchronized (RaceUtil.this) {
                            if (in == reader) {
                                disConnectInternal();
                            }
                        }
                    }
                } else {
                    pause();
                }
            }
        }
    }


    /**
     * Shared 10 ms idle wait for both loops. An interrupt is kept as the thread's interrupt flag.
     */
    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Loops until length bytes have arrived or connecting turns false; in the latter case the
     * array comes back partly filled. End of stream (-1) throws IOException.
     */
    private byte[] readBytes(InputStream reader, int length) throws IOException {
        byte[] bytes = new byte[length];
        int start = 0;
        while (start < length && connecting) {
            int read = reader.read(bytes, start, length - start);//预期的长度length和读取到的bytes[]数组长度read
            if (read == -1) {//==-1,表示已经读到文件的末尾
                throw new IOException();
            }
            start += read;//不断接收包的bytes长度，一直累加到预期的长度length
        }
        return bytes;
    }
}
