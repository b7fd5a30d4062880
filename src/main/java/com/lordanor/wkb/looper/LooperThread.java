/*
 * Runs the given task on a thread that first prepares a Looper, then processes messages.
 */
package com.lordanor.wkb.looper;

import android.os.Looper;

/**
 * 运行任务前准备 Looper，任务结束后进入消息循环的线程
 */
public class LooperThread extends Thread {

    public LooperThread(Runnable runnable) {
        super(runnable);
    }

    @Override
    public void run() {
        // Prepared before the task so the task can create Handlers bound to this thread.
        Looper.prepare();
        super.run();
        Looper.loop();
    }
}
