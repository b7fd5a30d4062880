package net.ixrito.live2.micpull;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.ixrono.utils.audioutils.AacDecode;
import net.ixrito.live2.common.Status;
import net.ixrito.live2.rtmp.RtmpClient;
import net.ixrito.live2.rtmp.d;

/**
 * 直播拉流
 * 1.reconnect 断线重连次数，时间
 */

public class MicPull {
    //rtmp client
    private long jniRtmpPointer;
    private d clientWrapper;
    private Handler mHandler;
    private Lock micLock;
    private AacDecode aacDecode;
    /**
     * state is 0 while connecting, 1 while reading and 2 once stopped or lost. Both fields are
     * volatile because the receiver thread polls them while start and stop write them.
     */
    private volatile int state;
    private volatile boolean end;

    private ReceiverThread reciverThread;

    public MicPull(AacDecode.AacDecodeListener mDecodeListener) {
        jniRtmpPointer = 0;//初始化
        mHandler = null;
        micLock = new ReentrantLock();
        aacDecode = new AacDecode();
        aacDecode.setAacDecodeListener(mDecodeListener);

        this.clientWrapper = new d();
        // Starts ended, so isRunning is false until start.
        end = true;//关闭
    }

    private class ReceiverThread extends Thread {
        private String url;
        /**
         * One budget of 10 attempts per start, shared by the first connection and every
         * reconnection. It is never reset while the thread runs.
         */
        private int maxRetries = 10;
        private int retryCount = 0;

        public ReceiverThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            int size;
            while (!end) {
                switch (state) {
                    case 0://初始化
                        // A pointer of 0 means no connection is open yet.
                        if (jniRtmpPointer == 0) {
                            if (retryCount < maxRetries) {
                                jniRtmpPointer = clientWrapper.a(url, false);
                                retryCount++;
                                if (jniRtmpPointer == 0) {
                                    // 重连等待0.2s
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // With the retries spent, RTMP_IO_EXCEPTION is sent once and the
                                // loop idles until stop sets end.
                                sendLiveMessage(Status.RTMP_IO_EXCEPTION);
                                state = 2;
                            }
                        } else {
                            state = 1;//开始读包
                        }
                        break;
                    case 1:
                        // A fresh buffer for each read, so a single read returns at most 1024
                        // bytes.
                        byte[] data = new byte[1024];
                        try {
                            if (!end)//需要保证退出的时候走下面的try..catch..
                                size = RtmpClient.readPacket(jniRtmpPointer, data, 0, data.length);
                            else
                                continue;
                        } catch (IOException e) {
                            if (retryCount < maxRetries) {
                                try {
                                    Thread.sleep(200); 								//重连200
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                // The old client is released, the new pointer replaces it, and
                                // reading resumes on the next pass.
                                if (jniRtmpPointer != 0) {
                                    clientWrapper.a(jniRtmpPointer);
                                }
                                jniRtmpPointer = clientWrapper.a(url, false);			//读包失败则重连
                                retryCount++;
                                continue;
                            }
                            // State 2 leaves the loop idling until stop. The pointer stays set, so
                            // the receiver thread releases it when its loop exits.
                            size = 0;
                            state = 2;//被中断
                            sendLiveMessage(Status.RTMP_CONNECT_LOST);
                            e.printStackTrace();
                        }

                        //大于4才转换
                        if (size > 4) {
                            aacDecode.decode(data, 2, size - 2);

                        }
                        break;
                    default:
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                }
            }
            micLock.lock();
            if (jniRtmpPointer != 0) {
                clientWrapper.a(jniRtmpPointer);
                jniRtmpPointer = 0;
            }
            micLock.unlock();
        }
    }

    /**
     * 发送直播客户端的状态消息
     *
     * @param message
     */
    private void sendLiveMessage(int message) {
        // Without a handler, status messages are dropped.
        if (mHandler != null) {
            //每次发送消息都创建一个消息对象：
            Message msg = mHandler.obtainMessage();
            msg.getData().putInt("liveStatus", message);
            mHandler.sendMessage(msg);
        }
    }

    public boolean isRunning() {
        return !end;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void start(String url) {
        micLock.lock();
        // Returns early while running or while a connection pointer is set. The pointer stays 0
        // until the receiver thread connects.
        if (!end || jniRtmpPointer != 0) {
            micLock.unlock();
            return;
        }
        jniRtmpPointer = 0;//rtmp的服务器指针
        state = 0;//初始化
        end = false;//解开结束锁
        aacDecode.start();//开启aac解码
        reciverThread = new ReceiverThread(url);
        reciverThread.start();
        micLock.unlock();
    }

    public void stop() {
        micLock.lock();
        // end is set so the receiver loop exits. The receiver thread releases the client when its
        // loop exits.
        if (!end) {
            end = true;//关闭标记
            state = 2;
            aacDecode.stop();
        }
        micLock.unlock();
    }
}
