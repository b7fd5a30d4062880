/*
 * Calls a named public method on a new instance of a class on the AsyncTask background thread and
 * delivers the return value to a callback on the main thread. The method is found by the exact
 * runtime classes of the arguments, so each declared parameter type must equal its argument's
 * class, not a supertype or interface. Any failure, including a null argument, yields a null
 * result.
 */
package com.lordanor.wkb.project.upload;

import android.os.AsyncTask;

import java.lang.reflect.Method;

public class ServiceAysnTask extends AsyncTask<Object, Object, Object> {

    private Class serviceClass;
    private String method = null;
    private Callback callback;

    public interface Callback {
        void getResult(Object result);
    }

    public ServiceAysnTask(Callback callback, Class serviceClass, String method) {
        this.callback = callback;
        this.serviceClass = serviceClass;
        this.method = method;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        try {
            // Requires a public no-argument constructor.
            Object service = serviceClass.newInstance();
            Class[] parameterTypes = new Class[params.length];
            for (int i = 0; i < parameterTypes.length; i++) {
                parameterTypes[i] = params[i].getClass();
            }
            serviceClass.getMethods();
            Method serviceMethod = serviceClass.getMethod(method, parameterTypes);
            result = serviceMethod.invoke(service, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        callback.getResult(result);
    }

}
