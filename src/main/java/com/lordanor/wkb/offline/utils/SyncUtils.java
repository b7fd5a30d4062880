/*
 * Runs a one-way chain of server sync steps on a dedicated worker thread and reports start and end
 * to registered listeners. syncData checks the database and the current sync state, marks sync as
 * started, and asks the server check to succeed before starting a thread with its own Looper. That
 * thread runs the steps in a fixed order (operation, test, paper, question, track log, class
 * info), each started from the previous step's success callback. Any failure, or the last step
 * finishing, goes through sendEndMsg, which quits the worker Looper and posts an end message so
 * listeners hear onEnd on the handler's thread. The syncing flag, the worker Looper and the
 * listener list are shared by all of these paths.
 */
package com.lordanor.wkb.offline.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lordanor.wkb.db.THDatabaseLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncUtils {

    private static final String TAG = "SyncUtils";
    private final static int MSG_START = 0, MSG_END = 1;
    /**
     * Set to true by notifyStart and back to false only by notifyEnd, so it stays true from
     * syncData until the end message is handled, and syncData refuses to start again meanwhile.
     */
    private AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * Written on the worker thread once its Looper is prepared, and read and cleared by sendEndMsg
     * on whatever thread runs the final callback; volatile makes that write visible across
     * threads.
     */
    private volatile Looper workerLooper;
    private Context context;

    public interface OnSyncListener {
        void onStart();

        void onEnd();
    }

    /**
     * Created with no explicit Looper, so it binds to the Looper of the thread that first calls
     * getInstance, and onStart/onEnd delivered through it run on that thread.
     */
    private Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START:
                    notifyStart();
                    break;
                case MSG_END:
                    notifyEnd();
                    break;
            }
        }
    };
    /**
     * Iterated by index in the notify methods, so listeners are called in the order they were
     * added.
     */
    private List<OnSyncListener> onSyncListeners = new ArrayList<>();

    private SyncUtils() {
    }

    private boolean dbReady() {
        return THDatabaseLoader.dbReady();
    }

    /**
     * Clears the flag before calling listeners, so a listener's onEnd may call syncData again and
     * start a new sync.
     */
    private void notifyEnd() {
        syncing.set(false);
        if (onSyncListeners == null) return;
        for (int i = 0; i < onSyncListeners.size(); i++) {
            onSyncListeners.get(i).onEnd();
        }
    }

    private void notifyStart() {
        syncing.set(true);
        if (onSyncListeners == null) return;
        for (int i = 0; i < onSyncListeners.size(); i++) {
            onSyncListeners.get(i).onStart();
        }
    }

    /**
     * Clears the field before quitting so a second call does not quit the same Looper twice; when
     * the server check fails no worker exists yet, so only the end message is posted.
     */
    private void sendEndMsg() {
        Looper looper = workerLooper;
        workerLooper = null;
        if (looper != null) {
            looper.quit();
        }
        Message msg = Message.obtain();
        msg.what = MSG_END;
        syncHandler.sendMessage(msg);
    }

    private void sendStartMsg() {
        Message msg = Message.obtain();
        msg.what = MSG_START;
        syncHandler.sendMessage(msg);
    }

    /**
     * Last step of the chain: the result is ignored and the sync ends either way.
     */
    private void syncClazzInfo() {
        ServerUtil.getInstance().syncClazzInfo(new ServerUtil.Callback() {
            @Override
            public void execute(boolean success) {
                Log.d("######", "班级数据同步完成");
                sendEndMsg();
            }
        });
    }

    /**
     * First step, run on the worker thread; success moves to syncTest, failure ends the whole
     * sync, so later steps never run after a failed one.
     */
    private void syncOperation() {
        ServerUtil.getInstance().syncOperation(context, new ServerUtil.Callback() {
            @Override
            public void execute(boolean success) {
                Log.d("######", "操作记录同步完成");
                if (success) {
                    syncTest();
                } else {
                    sendEndMsg();
                }
            }
        });
    }

    private void syncPaper() {
        ServerUtil.getInstance().syncPaper(new ServerUtil.Callback() {
            @Override
            public void execute(boolean success) {
                Log.d("######", "试卷数据同步完成");
                if (success) {
                    syncQuestion();
                } else {
                    sendEndMsg();
                }
            }
        });
    }

    private void syncQuestion() {
        ServerUtil.getInstance().syncQuestion(new ServerUtil.Callback() {
            @Override
            public void execute(boolean success) {
                Log.d("######", "清理需要删除的试题完成");
                if (success) {
                    syncTrackLog();
                } else {
                    sendEndMsg();
                }
            }
        });
    }

    private void syncTest() {
        ServerUtil.getInstance().syncTest(new ServerUtil.Callback() {
            @Override
            public void execute(boolean success) {
                Log.d("######", "测试数据同步完成");
                if (success) {
                    syncPaper();
                } else {
                    sendEndMsg();
                }
            }
        });
    }

    private void syncTrackLog() {
        ServerUtil.getInstance().syncTrackLog(new ServerUtil.Callback() {
            @Override
            public void execute(final boolean success) {
                Log.d("######", "埋点数据同步完成");
                if (success) {
                    syncClazzInfo();
                } else {
                    sendEndMsg();
                }
            }
        });

    }

    public void addSyncListener(OnSyncListener l) {
        if (onSyncListeners == null) return;
        onSyncListeners.add(l);
    }

    public boolean isSyncing() {
        return syncing.get();
    }

    public void removeSyncListener(OnSyncListener l) {
        if (onSyncListeners == null || onSyncListeners.size() > 0)
            onSyncListeners.remove(l);
    }

    /**
     * Standalone class-info sync outside the chain: it does not touch the syncing flag or the
     * listeners, and reports only to the given callback, which may be null.
     */
    public void syncClazzInfo(final SyncCallback callback) {
        syncClazzInfo(callback, 0, 0);
    }

    /**
     * Passes subject and page through to the server call; the one-argument overload uses 0 for
     * both.
     */
    public void syncClazzInfo(final SyncCallback callback, final int getSubject, final int page) {
        ServerUtil.getInstance().syncClazzInfo(new ServerUtil.Callback() {
            @Override
            public void execute(boolean success) {
                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                }
            }
        }, getSubject, page);
    }

    /**
     * Returns silently if the database is not ready or a sync is already running. notifyStart is
     * called directly here, so listeners get onStart on the caller's thread before the server is
     * contacted.
     */
    public void syncData(Context context) {
        if (!dbReady()) return;
        if (isSyncing()) return;
        this.context = context;
        notifyStart();
        ServerUtil.getInstance().checkServer(new ServerUtil.Callback() {
            @Override
            public void execute(boolean success) {
                if (success) {
                    // The worker prepares a Looper and publishes it before the first step, then
                    // blocks in loop() until sendEndMsg quits it, which ends the thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            workerLooper = Looper.myLooper();
                            syncOperation();
                            Looper.loop();
                        }
                    }).start();
                } else {
                    sendEndMsg();
                }
            }
        });
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and that call also fixes
     * the thread syncHandler is bound to.
     */
    private static class SyncUtilsHolder {
        private static final SyncUtils INSTANCE = new SyncUtils();
    }

    public static final SyncUtils getInstance() {
        return SyncUtilsHolder.INSTANCE;
    }
}
