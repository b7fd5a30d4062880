/*
 * Sends bytes over a TCP socket that is opened on a background thread and opened again there after
 * a write fails. A second thread reads 4-byte commands back from the peer. setup stores the target
 * and starts connection, which raises connectLock until the attempt loop ends; ready blocks on
 * that flag and then reports connected. A failed send marks the link down, tells the listener,
 * closes the socket and runs the same connect path with interrupt set. The connected flag is
 * shared by the connect loop, the receiver loop, send and ready.
 */
package com.ixrito.wkbcamera.transmission;

import android.util.Log;

import com.ixrito.wkbcamera.utils.FormatTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class TcpStreamSender implements StreamSender {
    private final static String TAG = "########";
    /**
     * True from the start of connection until its background thread finishes; ready polls it.
     */
    private AtomicBoolean connectLock = new AtomicBoolean(false);
    /**
     * Written by the connect thread, send and close, and read by the receiver loop and ready,
     * hence volatile.
     */
    private volatile boolean connected = false;
    /**
     * The connect loop runs while tryTimes <= 1800, so up to 1801 attempts. With a 2000 ms pause
     * after each failed connect, that is at least an hour.
     */
    private static final int MAX_TRY_TIMES = 30 * 60;
    /**
     * In milliseconds, used as the connect timeout and, when autoReconnection is on, as the read
     * timeout.
     */
    private static final int TIMEOUT = 2000;
    private String lastIp;
    private int lastPort;
    private boolean autoReconnection;
    private int tryTimes = 0;
    private Socket mSocket = null;
    private OutputStream mDataOutputStream = null;
    private InputStream mDataInputStream = null;
    private ConnectionListener mConnectionListener = null;
    /**
     * Set true only by reconnection and cleared once a connection succeeds. While it is set, a
     * connect loop that runs out of attempts throws instead of making the final onConnected call.
     */
    private boolean interrupt = false;

    @Override
    public void setup(String ip, int port, boolean autoReconnection, ConnectionListener connectionListener) {
        lastIp = ip;
        lastPort = port;
        this.autoReconnection = autoReconnection;
        mConnectionListener = connectionListener;
        //先进行tcp连接，再组装，发送数据
        connection(ip, port);
    }


    private void connectServer(String ip, int port) {
        InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
        connected = false;
        // Reset here so every call, first connect or reconnect, gets the full number of attempts.
        tryTimes = 0;
        while (tryTimes <= MAX_TRY_TIMES) {
            try {
                Log.d(TAG, "video sender try to connect " + tryTimes);
                mSocket = new Socket();
                //设置长连接，超时时间
                mSocket.setKeepAlive(true);
                if (autoReconnection) {
                    // Reads in the receiver then wait at most TIMEOUT ms. A timeout arrives there
                    // as an IOException, which is logged, and the loop keeps reading while
                    // connected.
                    mSocket.setSoTimeout(TIMEOUT);
                }
                mSocket.connect(socketAddress, TIMEOUT);
            } catch (IOException e) {
                // interrupt is true only on the reconnect path. There, each failure reports false.
                // Every failure waits 2 s before retrying.
                try {
                    if (interrupt && mConnectionListener != null) {
                        mConnectionListener.onConnected(connected);
                    }
                    Thread.sleep(2000);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
            // Checked after success and failure alike; a failed connect leaves the new socket
            // unconnected, so the attempt is counted and the loop retries.
            if (mSocket.isConnected()) {
                connected = true;
                break;
            }
            tryTimes++;
        }
    }

    //connection以异步的方式连接并重连
    private void connection(final String ip, final int port) {
        // Raised before the thread starts so that a ready call made right after setup waits for
        // the outcome instead of reading a stale connected value.
        connectLock.set(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectServer(ip, port);

                    if (connected) {
                        mDataOutputStream = new DataOutputStream(mSocket.getOutputStream());
                        mDataInputStream = new DataInputStream(mSocket.getInputStream());
                        // Clearing interrupt means later failures retry without notifying.
                        interrupt = false;
                        // Each successful connection starts a new receiver thread. It stops once
                        // connected becomes false or the server closes the stream.
                        startReciver();
                    } else {
                        if (interrupt) {
                            throw new IOException("interrupt");
                        }
                    }
                    // Reached on the first connect whether it worked or not, and on a reconnect
                    // that succeeded. A reconnect that used up its attempts threw above and skips
                    // this.
                    if (mConnectionListener != null) {
                        mConnectionListener.onConnected(connected);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Lowered even when connecting failed, so a caller blocked in ready is
                    // released.
                    connectLock.set(false);
                }
            }
        }).start();

    }

    private void reconnection() {
        // Nulled first so that sends made during reconnection skip writing instead of hitting the
        // closed stream.
        mDataOutputStream = null;
        if (null != mSocket) {
            try {
                // Closing the socket makes the receiver's blocked read fail. send has already set
                // connected to false, so that loop then ends.
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        interrupt = true;
        connection(lastIp, lastPort);
    }

    private void startReciver() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] intbyte = new byte[4];
                // read may return fewer bytes than asked. Example: reads of 3 and then 1 byte make
                // filled 3 and then 4; one command is decoded, and filled starts again at 0.
                int filled = 0;
                while (connected) {
                    try {
                        int count = mDataInputStream.read(intbyte, filled, intbyte.length - filled);
                        // -1 means the peer closed the stream. The loop ends, but connected is
                        // left as it is and no listener call is made.
                        if (count < 0) {
                            break;
                        }
                        filled += count;
                        if (filled < intbyte.length) {
                            continue;
                        }
                        filled = 0;
                        if (mConnectionListener != null) {
                            int command = FormatTransfer.lBytesToInt(intbyte);
                            mConnectionListener.command(command);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void waitingForConnection() {
        // Polls every 5 ms, so a caller can be held for as long as the whole attempt loop runs.
        while (connectLock.get()) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void interrupt() {
        // Only closes the streams and socket, leaving connected and the fields as they are. The
        // next send then fails and takes the reconnect path.
        if (null != mSocket) {
            try {
                if (null != mDataOutputStream) {
                    mDataOutputStream.close();
                }
                if (null != mDataInputStream) {
                    mDataInputStream.close();
                }
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean ready() {
        waitingForConnection();
        return connected;
    }

    public void close() {
        // A connect loop still running ends after at most one more attempt, since tryTimes passes
        // MAX_TRY_TIMES on its next failure.
        tryTimes = MAX_TRY_TIMES;
        connected = false;
        // Lowered so a thread waiting in ready returns at once and sees false.
        connectLock.set(false);
        if (null != mDataOutputStream) {
            try {
                mDataOutputStream.close();
                mDataInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mDataOutputStream = null;
                mDataInputStream = null;
            }
        }
        if (null != mSocket) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mSocket = null;
            }
        }
    }

    @Override
    public void send(byte[] data, int offset, int lenth) {
        try {
            if (mDataOutputStream != null) {
                mDataOutputStream.write(data, offset, lenth);
                // Flushed after each write so every framed packet leaves at once instead of
                // waiting in a buffer.
                mDataOutputStream.flush();
            }
        } catch (IOException e) {
            connected = false;
            if (null != mConnectionListener) mConnectionListener.onConnected(false);
            //断开连接，在重连
            reconnection();
        }
    }


}
