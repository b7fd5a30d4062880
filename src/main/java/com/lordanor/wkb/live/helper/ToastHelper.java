/*
 * Shows text tips one at a time from a FIFO queue, handing each to a listener and reporting when
 * the queue runs dry. showUpdateTips enqueues an item and sends message 0 to a Handler bound to
 * the Looper of the thread that created this helper. Message 0 marks the head as shown, notifies
 * the listener and schedules message 1 after the item's duration. Message 1 drops the head and
 * sends message 0 again, so tips chain until the queue is empty and onToastEnd fires.
 */
package com.lordanor.wkb.live.helper;

import android.os.Handler;
import android.os.Message;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class ToastHelper {
    private static final long TOAST_DURATION = 6000;

    /**
     * The head of the queue is the tip currently shown; it stays queued until its message 1
     * arrives.
     */
    private Queue<ToastBean> toastQueue = new LinkedBlockingDeque<>();
    private OnToastListener onToastListener;

    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (!toastQueue.isEmpty()) {
                        ToastBean bean = toastQueue.peek();
                        // Every add sends message 0 again, and returning here keeps a second timer
                        // from being scheduled for the tip already on screen.
                        if (bean.isShow()) {
                            return;
                        }
                        bean.setShow(true);
                        if (onToastListener != null) {
                            // The type passed is msg.what, so it is always 0 here.
                            onToastListener.onToast(msg.what, bean.getDesc());
                        }
                        sendEmptyMessageDelayed(1, bean.getDuration());
                    } else {
                        if (onToastListener != null) {
                            onToastListener.onToastEnd();
                        }
                    }
                    break;
                case 1:
                    if (!toastQueue.isEmpty()) {
                        toastQueue.poll();
                        sendEmptyMessage(0);
                    }
                    break;
            }
        }
    };

    public void setOnToastListener(OnToastListener onToastListener) {
        this.onToastListener = onToastListener;
    }

    public void showUpdateTips(String desc) {
        showUpdateTips(desc, TOAST_DURATION);
    }

    public void showUpdateTips(String desc, long duration) {
        ToastBean item = new ToastBean();
        item.setDesc(desc);
        item.setShow(false);
        item.setDuration(duration);
        toastQueue.add(item);
        toastHandler.sendEmptyMessage(0);
    }

    public static class ToastBean {
        private String desc;
        private boolean show;
        private long duration;

        public String getDesc() {
            return desc;
        }

        public long getDuration() {
            return duration;
        }

        public boolean isShow() {
            return show;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }

    public interface OnToastListener {
        void onToast(int type, String desc);

        void onToastEnd();
    }
}
