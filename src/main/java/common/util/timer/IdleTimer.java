package common.util.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onNoOperate on the main thread once the given time has passed since the last onOperate.
 */
public abstract class IdleTimer {

    private final int timeout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            onNoOperate();
        }
    };

    public IdleTimer(int timeoutMs) {
        this.timeout = timeoutMs;
    }

    /**
     * Reports an operation and starts the countdown again.
     */
    public void onOperate() {
        handler.removeCallbacks(idle);
        handler.postDelayed(idle, timeout);
    }

    public abstract void onNoOperate();
}
