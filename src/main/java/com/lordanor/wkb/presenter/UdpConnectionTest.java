/*
 * Checks that a PC answers on the local network. It sends a fixed text by UDP up to three times to
 * port 55401, and listens on port 55402 for the same text to come back. The send thread, receive
 * thread and a 2000 ms timeout share the retry flag. A matching reply stops the sends, cancels the
 * timeout and posts STATUS_TEST_OK. If the timeout fires first, it stops the sends, closes the
 * receiver and posts STATUS_TEST_TIMEOUT, so each test posts one result.
 */
package com.lordanor.wkb.presenter;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

public class UdpConnectionTest implements ConnectionTest {
    private String testSendMsg = "android#checknet";
    private static final int TIMEOUT = 2000;
    private static final int PORT_RECEIVE = 55402;//电脑网络检测使用的端口（接收数据）
    private static final int PORT_SEND = 55401;//电脑网络检测使用的端口（发送数据）
    private static final int RETRY_TIMES = 3;
    private AtomicBoolean retry;

    @Override
    public void test(String ip, Handler handler) {
        retry = new AtomicBoolean(true);

        SendThread sendThread = new SendThread(ip);
        sendThread.start();

        ReceiveThread receiveThread =new ReceiveThread(handler);
        receiveThread.start();

        mTimeoutHandler = new Handler();
        mReceiveTimeout = new Runnable() {
            @Override
            public void run() {
                retry.set(false);
                receiveThread.end();
                handler.sendMessage(handler.obtainMessage(ConnectionTest.STATUS_TEST_TIMEOUT));
            }
        };
        mTimeoutHandler.postDelayed(mReceiveTimeout, TIMEOUT);
    }

    class SendThread extends Thread {

        private String ip;
        private String msg;
        private int times;
        private DatagramSocket mSocket;

        SendThread(String ip) {
            this.ip = ip;
            msg = testSendMsg;
            times = RETRY_TIMES;
        }

        @Override
        public void run() {
            try {
                mSocket = new DatagramSocket();
                InetAddress address = InetAddress.getByName(ip);

                byte[] buf = msg.getBytes();
                DatagramPacket packet = new DatagramPacket(buf, buf.length, address, PORT_SEND);
                // The sends are spread over TIMEOUT, so a reply lost before the receiving port is
                // bound is made up by the next send; a reply or the timeout clears retry.
                while (times > 0 && retry.get()) {
                    mSocket.send(packet);
                    times--;
                    // 2000 / 3 is 666 ms in integer division, so sends go out at about 0, 666 and
                    // 1332 ms.
                    Thread.sleep(TIMEOUT / RETRY_TIMES);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mSocket.close();
            }
        }
    }

    private Handler mTimeoutHandler;
    private Runnable mReceiveTimeout;

    /**
     * Binds the fixed port 55402. If the port is still held, the bind throws and the thread just
     * ends, leaving the timeout to report failure.
     */
    private class ReceiveThread extends Thread {
        // 连接测试接收线程
        private Handler mReceiveHandler;
        private boolean end;
        private DatagramSocket mSocket;

        ReceiveThread(Handler handler) {
            mReceiveHandler = handler;
            end = false;
        }

        /**
         * Closing the socket makes a blocked receive throw, which is caught below and ends the
         * thread.
         */
        public void end(){
            this.end = true;
            // 关闭套接字以中断阻塞的接收并释放端口
            if (mSocket != null) {
                mSocket.close();
            }
        }

        @Override
        public void run() {
            try {
                mSocket = new DatagramSocket(PORT_RECEIVE);
                // Replies longer than 512 bytes are cut short, and so cannot equal the probe.
                byte data[] = new byte[512]; //定义接收网络数据的字节数组
                DatagramPacket packet = new DatagramPacket(data, data.length); // 创建一条接收消息的数据报

                while (!end) {
                    mSocket.receive(packet);
                    String reply = new String(packet.getData(), packet.getOffset(), packet.getLength());

                    // Only an exact echo of the probe counts; any other datagram is ignored and
                    // the loop waits again.
                    if (!TextUtils.isEmpty(reply) && reply.equals(testSendMsg)) {
                        retry.set(false);
                        // Cancelling the timeout keeps a TIMEOUT from following the OK.
                        mTimeoutHandler.removeCallbacks(mReceiveTimeout);

                        mReceiveHandler.sendMessage(mReceiveHandler.obtainMessage(ConnectionTest.STATUS_TEST_OK));
                        end = true;
                    }
                }
            } catch (SocketException se) {
                se.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (mSocket != null) {
                    mSocket.close();
                }
            }
        }
    }
}
