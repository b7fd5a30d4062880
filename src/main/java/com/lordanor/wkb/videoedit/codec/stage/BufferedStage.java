package com.lordanor.wkb.videoedit.codec.stage;

import android.support.annotation.CallSuper;

import com.lordanor.wkb.videoedit.error.EncodeException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * A stage that hands out pending objects and processes
 * the released ones when it is flushed
 */
public abstract class BufferedStage<T> extends Stage implements ObjectPool<T> {

    //Objects waiting to be acquired
    protected final Queue<T> pending = new LinkedList<>();
    //Released objects waiting to be processed
    protected final Queue<T> recycled = new LinkedList<>();
    //Number of acquired objects not released yet
    protected int outstanding = 0;


    /**
     * Returns null when nothing is pending. Outstanding rises only when an object is handed out.
     */
    @Override
    public T acquire() {
        synchronized (this) {
            T res = pending.poll();
            if (res != null) {
                outstanding++;
            }
            return res;
        }
    }

    /**
     * Each release must match one successful acquire. Otherwise outstanding never returns to zero
     * and flush never sets DONE.
     */
    @Override
    public void release(T res) {
        synchronized (this) {
            outstanding--;
            recycled.add(res);
        }
    }

    protected abstract void process(List<T> data);

    protected boolean isIdle() {
        synchronized (this) {
            return recycled.isEmpty() && pending.isEmpty() && outstanding == 0;
        }
    }

    /**
     * The recycled batch is copied and cleared under the lock, then processed outside it, so
     * acquire and release are not blocked during process.
     */
    @CallSuper
    public void flush() throws EncodeException {
        List<T> data;
        synchronized (this) {
            data = new ArrayList<>(recycled);
            recycled.clear();
        }

        process(data);

        // DONE is set only when the stage is ready and nothing is pending, recycled or
        // outstanding.
        synchronized (this) {
            if (this.isReady() && isIdle()) {
                setState(StageState.DONE);
            }
        }
    }
}
