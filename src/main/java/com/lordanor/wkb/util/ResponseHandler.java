/*
 * Lets a ResultListener receive parsed server replies from an async-http request.
 * setResultListener builds an inner handler, and the outer onSuccess and onFailure pass each reply
 * straight to it. The inner handler decodes the body, parses it as JSON, and dispatches on its
 * integer code. Messages are logged and, unless the handler was built silent, also shown as
 * toasts.
 */
package com.lordanor.wkb.util;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.socks.library.KLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler extends AsyncHttpResponseHandler {
    /**
     * When true, messages are only logged and never toasted.
     */
    private boolean silent = false;
    // Set by the fluent methods below; replies to this handler are passed on to it.
    private AsyncHttpResponseHandler delegate;

    public ResponseHandler() {
    }

    public ResponseHandler(boolean silent) {
        this.silent = silent;
    }

    private void showMessage(String msg) {
        KLog.d("Promise", new Object[]{"" + msg});
        if (!silent) BaseApplication.showToast(msg);
    }

    public ResponseHandler setResultListener(ResultListener listener) {
        delegate = createHandler(listener);
        return this;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        delegate.onSuccess(statusCode, headers, bytes);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        delegate.onFailure(statusCode, headers, bytes, throwable);
    }

    public AsyncHttpResponseHandler createHandler(final ResultListener listener) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // When the body is present it is shown as a message. The listener's onError
                // fires in either case.
                if (bytes != null) {
                    // The body is decoded with the platform default charset.
                    String body = new String(bytes);
                    showMessage(body);
                }
                listener.onError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    String body = new String(bytes);

                    KLog.d("Promise", "" + body);
                    try {
                        JSONObject response = new JSONObject(body);
                        // A missing or non-integer code throws into the catch below. Code 1 passes
                        // the whole object, 9 passes the server's msg text, and 101 passes the
                        // login-expired text. Any other code never reaches the listener.
                        int code = response.getInt("code");
                        if (1 == code) {
                            listener.onResult(response);
                        }
                        if (9 == code) {
                            String msg = response.getString("msg");
                            listener.onResult(msg);
                            showMessage(msg);
                        }
                        if (101 == code) {
                            listener.onResult(BaseApplication.context().getString(R.string.login_expire));
                            showMessage(BaseApplication.context().getString(R.string.login_expire));
                            // For an expired login, the stored user is marked logged out and saved
                            // back through BaseApplication.
                            LoginUserBean bean = BaseApplication.getLoginUserBean();
                            bean.setLogin(false);
                            BaseApplication.saveLoginUserInfo(bean);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, a missing code or a missing msg lands here, and the
                        // parser's message goes to the listener as a string result.
                        listener.onResult(e.getMessage());
                        e.printStackTrace();
                        showMessage(e.getMessage());
                    }
                } else {
                    // An empty successful body is reported as the server-error string through
                    // onResult, not through onError.
                    listener.onResult(BaseApplication.context().getString(R.string.server_error));
                    showMessage(BaseApplication.context().getString(R.string.server_error));
                }
            }
        };
    }

    public interface ResultListener {
        void onError();

        void onResult(JSONObject result);

        void onResult(String msg);
    }
}
