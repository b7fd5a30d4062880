/*
 * Tracks open activities in one static stack. pushActivity appends to it, creating it on first
 * use, lookups and finishing walk it by class, and removeActivity both drops an entry and finishes
 * the activity if it is not already finishing. exitApp finishes everything on the stack, removes
 * the app tasks and kills the process.
 */
package com.lordanor.wkb;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.util.FileUtils3;

import java.io.File;
import java.util.List;
import java.util.Stack;

/**
 * activity同堆栈管理
 */

public class AppManager {
    /**
     * Created on the first pushActivity; before that, findActivity returns null.
     */
    private static Stack<AppCompatActivity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppCompatActivity findActivity(final Class<?> clazz) {
        if (null != activityStack) {
            // Iterates from the bottom, so with two instances of one class the oldest is returned.
            for (AppCompatActivity act : activityStack) {
                Class<?> actClazz = act.getClass();
                if (actClazz.equals(clazz)) {
                    return act;
                }
            }
        }
        return null;
    }

    /**
     * 单一实例
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public AppCompatActivity getTopActivity() {
        // Returns the most recently pushed activity; on an empty stack, lastElement throws
        // NoSuchElementException.
        return activityStack.lastElement();
    }

    public void exitApp(Activity activity) {
        try {
            // 清除缓存图片目录
            List<File> files = FileUtils3.listFilesRecursively(AppConfig.cacheImagesDir);
            for (File file : files) {
                file.delete();
            }

            ScreenShareManager.getInstance().stopShare();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                finishAllActivities();

                ActivityManager manager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTaskList = manager.getAppTasks();
                for (ActivityManager.AppTask task : appTaskList) {
                    task.finishAndRemoveTask();
                }
                // 杀掉APP进程
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {

            }
        }
    }

    /**
     * 添加activity进入栈
     */
    public void pushActivity(AppCompatActivity activity) {
        if (activityStack == null) {
            activityStack = new Stack<AppCompatActivity>();
        }
        activityStack.add(activity);
    }

    /**
     * 根据Class关闭activity进入栈
     */
    public void finishActivity(Class<?> clazz) {
        for (AppCompatActivity act : activityStack) {
            Class<?> actClazz = act.getClass();
            if (actClazz.equals(clazz)) {
                // The break is required because removeActivity changes the stack during this
                // for-each; continuing would throw ConcurrentModificationException. Only the first
                // match is closed.
                removeActivity(act);
                break;
            }
        }
    }

    public void finishAllActivities() {
        int size = activityStack.size();
        // Walks indices from the top down, so each removal does not shift the entries still to
        // visit.
        for (int i = size - 1; i >= 0; i--) {
            if (activityStack.get(i) != null) {
                removeActivity(activityStack.get(i));
            }
        }
        activityStack.clear();
    }

    /**
     * 移除当前activity
     */
    public void removeActivity(AppCompatActivity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }


}
