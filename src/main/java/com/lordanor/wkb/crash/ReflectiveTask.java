/*
 * Runs one public method of a class on an AsyncTask worker thread. doInBackground creates an
 * instance through the no-arg constructor, finds the method by its name and the exact runtime
 * classes of the execute arguments, and returns the method's result.
 */
package com.lordanor.wkb.crash;

import android.os.AsyncTask;

import java.lang.reflect.Method;

public class ReflectiveTask extends AsyncTask<Object, Object, Object> {
    private Class targetClass;
    private String methodName;

    public ReflectiveTask(Class targetClass, String methodName) {
        this.targetClass = targetClass;
        this.methodName = methodName;
    }

    @Override
    protected Object doInBackground(Object... args) {
        Object result = null;
        try {
            Object service = targetClass.newInstance();
            Class[] params = new Class[args.length];
            for (int i = 0; i < params.length; i++) {
                params[i] = args[i].getClass();
            }

            Method method = targetClass.getMethod(methodName, params);
            result = method.invoke(service, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
