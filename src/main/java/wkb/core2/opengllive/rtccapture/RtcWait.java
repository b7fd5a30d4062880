/*
 * Times a 300 ms window after a resume, guarded by a lock so pause, resume and the check may come
 * from different threads. contine opens the window, videoPause closes it at once, and needWait
 * reports whether it is still open.
 */
package wkb.core2.opengllive.rtccapture;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RtcWait {
    /**
     * 300 ms in nanoseconds: 1,000,000,000 * 300 / 1000 = 300,000,000.
     */
    private static final long WAIT_TIME = 1000000000L * 300 / 1000;
    private long millis = 0;
    private long startTime = 0;
    private Lock lock;

    public RtcWait() {
        lock = new ReentrantLock();
    }

    public void contine() {
        this.lock.lock();
        millis = 0;
        startTime = System.nanoTime();
        this.lock.unlock();
    }

    /**
     * True while less than 300 ms have passed since the last contine, unless videoPause was called after it.
     */
    public boolean needWait() {
        this.lock.lock();
        millis = System.nanoTime() - startTime;
        this.lock.unlock();
        return millis < WAIT_TIME;
    }

    public void videoPause() {
        this.lock.lock();
        millis = WAIT_TIME;
        // Backdating the start by the full window makes needWait false from now on, since the
        // elapsed time is already at least 300 ms.
        startTime = System.nanoTime() - WAIT_TIME;
        this.lock.unlock();
    }
}
