/*
 * Tracks a window of WAIT_TIME nanoseconds (0.3 s) that contine() opens and videoPause() shuts at
 * once; needWait() reports whether the window is open. All three methods update startTime and
 * millis under one lock, because needWait runs on the encoding thread while the other two come
 * from control calls.
 */
package wkb.core2.recorderutil2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RecoverableWait {
    private static final long WAIT_TIME=300000000l;
    private long millis=0;
    private long startTime=0;
    private Lock lock;
    public RecoverableWait(){
        lock= new ReentrantLock();
    }
    public void videoPause(){
        lock.lock();
        millis=WAIT_TIME;
        startTime=System.nanoTime()-WAIT_TIME;
        lock.unlock();
    }

    public void contine(){
        lock.lock();
        millis=0;
        startTime= System.nanoTime();
        lock.unlock();
    }

    /**
     * True while less than WAIT_TIME has passed since the last contine(), unless videoPause() was
     * called after it.
     */
    public boolean needWait(){
        lock.lock();
        millis=System.nanoTime()-startTime;
        lock.unlock();
        return millis<WAIT_TIME;
    }
}
