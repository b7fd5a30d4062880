/*
 * Pushes microphone audio. The constructor fills the e parameters with fixed values, and prepare
 * builds softAudioCore from them plus a streamingSender and a collecter that forwards each packet
 * to the sender. start hands the sender a handler and URL, attaches the collecter to softAudioCore
 * and runs the sender on a thread pool. push passes raw bytes to softAudioCore, and stop releases
 * everything. Calls must come in the order prepare, start, push, stop. After stop the fields are
 * null, so prepare must run again.
 */
package net.ixrito.live2.micpush;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.ixrito.live2.a.e;
import net.ixrito.live2.a.f;
import net.ixrito.live2.b.b;
import net.ixrito.live2.rtmp.c;

/**
 * 麦克风推流
 */
public class MicPush8 {
    private e coreParameters;
    private f softAudioCore;
    private b streamingSender;
    private c dataCollecter;
    private ExecutorService executorService;
    private Lock micLock;
    private volatile boolean end;

    public MicPush8() {
        this.coreParameters = new e();
        this.coreParameters.k = 5;
        this.coreParameters.l = 2;
        this.coreParameters.n = 16;
        this.coreParameters.o = 4410;
        this.coreParameters.q = 8820;
        this.coreParameters.p = 7;
        this.coreParameters.m = 44100;
        this.coreParameters.v = 2;
        this.coreParameters.y = 32000;
        this.coreParameters.x = 1;
        this.coreParameters.w = 44100;
        this.micLock = new ReentrantLock();
    }

    /**
     * 判断连接是否处于活跃状态。
     */
    public boolean isRunning() {
        return !end;
    }

    /**
     * 初始化音频编码与推流发送器。
     *
     * @return 音频编码初始化失败时返回false
     */
    public boolean prepare() {
        // end stays true until start, so isRunning reports false between prepare and start.
        end = true;
        softAudioCore = new f(coreParameters);
        // On failure neither the sender nor the collecter is created, so start must not be called.
        if (!softAudioCore.a()) {
            return false;
        }
        streamingSender = new b();
        dataCollecter = new c() {
            @Override
            public void a(net.ixrito.live2.rtmp.b data, int type) {
                // Reads streamingSender when each packet arrives, not when the collecter is
                // created.
                streamingSender.a(data, type);//传输到streamingsender
            }
        };
        return true;
    }

    /**
     * 推送麦克风数据
     *
     * @param buffer 音频数据
     * @param offset 未使用
     * @param ms     未使用
     */
    public void push(byte[] buffer, int offset, int ms) {
        // softAudioCore is null before prepare and after stop, so push is only valid between them.
        softAudioCore.a(buffer);//送入编码
    }

    /**
     * 开始推流
     */
    public void start(String rtmpUrl, Handler mHandler) {
        // start and stop both hold micLock, so a stop cannot interleave with these setup steps.
        micLock.lock();
        end = false;
        streamingSender.a(mHandler);//把Handler传递给streamingSener
        streamingSender.a(rtmpUrl);//设置连接的URL
        softAudioCore.a(dataCollecter);//数据收集器,进行回调
        executorService = Executors.newCachedThreadPool();//开启线程池
        executorService.execute(streamingSender);
        micLock.unlock();
    }

    public void stop() {
        micLock.lock();
        if (softAudioCore != null) {//软编的停止
            softAudioCore.b();
            softAudioCore = null;
        }
        if (streamingSender != null) {//释放上传流的资源
            streamingSender.b();
            streamingSender = null;
        }
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
        end = true;//关闭循环
        micLock.unlock();
    }

}
