/*
 * Supplies a pausable clock in nanoseconds since start(). Time spent paused is summed into
 * totalOffset and subtracted, so getTimeNs() resumes where it froze. For example, start, pause 2 s
 * later, contine 3 s after that, and 1 s later getTimeNs() returns about 3 s. While paused it
 * returns the frozen value, and before start() or after stop() it returns -1. getDuration() keeps
 * the last computed value until the next start().
 */
package wkb.core2.recorderutil2;

import java.util.concurrent.atomic.AtomicBoolean;

public class TimerService {
    private long startTime;
    private long lastPauseTime;
    private long totalOffset;
    private AtomicBoolean pause;
    private AtomicBoolean isRunning;
    long  lastTime=0;
    public TimerService() {
        pause = new AtomicBoolean(false);
        isRunning = new AtomicBoolean(false);
    }

    public void start() {
        if (isRunning.get()) {
            return;
        }
        isRunning.set(true);
        pause.set(false);
        lastPauseTime = 0;
        totalOffset = 0;
        startTime = System.nanoTime();
        lastTime=0;
    }

    public long getTime(){
        return System.nanoTime();
    }

    public long getDuration(){
        return lastTime;
    }

    public synchronized long getTimeNs() {
        if (!isRunning.get()) {
            return -1;
        }

        if (pause.get()) {
            return lastTime;
        } else {
            lastTime=System.nanoTime() - totalOffset - startTime;
            return lastTime;
        }
    }

    public void stop() {
        if (!isRunning.get()) {
            return;
        }
        isRunning.set(false);
        pause.set(false);
        lastPauseTime = 0;
        totalOffset = 0;
    }

    public void pause() {
        if (!isRunning.get() || pause.get()) {
            return;
        }
        pause.set(true);
        lastPauseTime = System.nanoTime();
    }

    public void contine() {
        if (!isRunning.get() || !pause.get()) {
            return;
        }
        totalOffset+=(System.nanoTime()-lastPauseTime);
        pause.set(false);
    }
}
