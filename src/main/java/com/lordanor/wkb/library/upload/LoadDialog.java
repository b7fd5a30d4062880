/*
 * Shows a non-cancelable spinner dialog while a method of a given service class runs off the UI
 * thread, then hands the method's return value to a Callback. execute shows the dialog and starts
 * an AsyncTask. The task creates the service through its no-argument constructor, finds the method
 * by reflection, invokes it and then cancels the dialog. The result, or null on any exception,
 * reaches the callback in onPostExecute.
 */
package com.lordanor.wkb.library.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import java.lang.reflect.Method;

/**
 * 从后台获取数据对话框
 */
public class LoadDialog extends ProgressDialog {
    /**
     * Field initialisers run before any constructor body, so these defaults are already in place;
     * the three-argument constructor replaces each one only when its argument is non-null.
     */
    private String title = BaseApplication.context().getString(R.string.upload_alert_title);
    private String message = BaseApplication.context().getString(R.string.upload_alert_notice);

    public LoadDialog(Context context) {
        super(context);
        initDialog();
    }

    public LoadDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadDialog(Context context, String title, String message) {
        super(context);
        if (title != null) {
            this.title = title;
        }
        if (message != null) {
            this.message = message;
        }
        initDialog();
    }

    /**
     * Parameter types come from each argument's runtime class, so the target must be public and
     * declared with exactly those types. An int argument arrives boxed and matches only an Integer
     * parameter, and a null argument makes the lookup fail, which gives a null result.
     */
    public void execute(Callback callback, Class serviceClass, String method, Object... params) {
        super.show();
        ServiceAysnTask task = new ServiceAysnTask(callback, serviceClass, method);
        task.execute(params);
    }

    public interface Callback {
        void getResult(Object result);
    }

    /**
     * 异步任务线程
     */
    private class ServiceAysnTask extends AsyncTask<Object, Object, Object> {
        private Callback callback;
        private Class serviceClass;
        private String method;

        public ServiceAysnTask(Callback callback, Class serviceClass, String method) {
            this.callback = callback;
            this.serviceClass = serviceClass;
            this.method = method;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Object result = null;
            // 构造serviceClass的实例
            try {
                Object instance = serviceClass.newInstance();
                // 根据params的类型构建参数类型数组
                Class[] paramTypes = new Class[params.length];
                for (int i = 0; i < paramTypes.length; i++) {
                    paramTypes[i] = params[i].getClass();
                }
                Method m = serviceClass.getMethod(method, paramTypes);

                result = m.invoke(instance, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LoadDialog.this.cancel();

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // 返回值
            callback.getResult(result);
        }

    }

    /**
     * 初始化LoadDialog
     */
    public void initDialog() {
        setTitle(title);
        setMessage(message);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置任务正在执行中对话框不可隐藏
        setCancelable(false);
    }
}
