/*
 * Runs the account session against the server and shares results through AppContext state and
 * Handler messages. login posts the credentials and parses the JSON reply. On success it stores
 * the user and a cookie string, then reports to the caller's Handler as a Bundle of string keys.
 * logout clears cookies first and then asks the server to end the session. getUserInfo refreshes
 * balance, video count and the encrypted extra-info string on the stored user, and userOtherInfo
 * later decrypts that string to get VIP status. Replies arrive through async callbacks, so callers
 * see results only as Handler messages or stored state.
 */
package com.lordanor.wkb.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.NetworkUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.api.ApiClient;
import app.config.RequestSender;
import app.math.DesCipher;
import app.math.StringUtils;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

import wkb.core2.export.Wkb;

public class AuthUtils {
    /**
     * Bundle keys that login's Handler reads: LOGIN_STATUS holds "1" on success or "9" on any
     * failure, and LOGIN_MESSAGE holds the server's msg text, the raw failure body or a fixed
     * server-error text.
     */
    public static final String LOGIN_STATUS = "LOGIN_STATUS";
    public static final String LOGIN_MESSAGE = "LOGIN_MESSAGE";

    private static final String TAG = "AuthUtils";

    /**
     * Sends the credentials, with title as the account name and an empty string as the first
     * argument, and answers loginHandler through sendHandlerMessage. When otherInfo is true it
     * starts a second profile fetch beside the one saveLoginInfo already starts.
     */
    public static void login(final String title, final String pwd, final Handler loginHandler, final boolean otherInfo) {
        RequestSender.login("", title, pwd, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                final Map<String, String> resultMap = new HashMap<String, String>();
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 1 counts as success; any other code takes the msg field as the
                    // error text, and a missing code or non-JSON body falls to the catch as status
                    // 9.
                    if (jsonObject.getInt("code") == 1) {
                        LoginUserBean loginUserBean = saveLoginInfo(jsonObject);
                        // saveLoginInfo has already saved the user, so it is saved again below to
                        // persist the password set here.
                        loginUserBean.setPassword(pwd);
                        AppContext.saveLoginUserInfo(loginUserBean);
                        resultMap.put(LOGIN_STATUS, "1");
                        resultMap.put(LOGIN_MESSAGE, "");
                        // The handler learns of success before the profile fetch and the
                        // LoginManager hand-off run, so it cannot rely on their results.
                        sendHandlerMessage(loginHandler, resultMap);

                        //请求用户其他信息
                        if (otherInfo)
                            getUserInfo(null);

                        OtherLogin(loginUserBean);

                    } else {
                        String errinfo = jsonObject.getString("msg");
                        resultMap.put(LOGIN_STATUS, "9");
                        resultMap.put(LOGIN_MESSAGE, errinfo);
                        sendHandlerMessage(loginHandler, resultMap);
                    }
                } catch (Exception e) {
                    resultMap.put(LOGIN_STATUS, "9");
                    resultMap.put(LOGIN_MESSAGE, "服务器错误");
                    sendHandlerMessage(loginHandler, resultMap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String errinfo = "服务器错误";
                // When the server sends a failure body, that text is used as the message as it is;
                // with no body the fixed server-error text stays.
                if (responseBody != null) {
                    errinfo = new String(responseBody);
                }
                final Map<String, String> resultMap = new HashMap<String, String>();
                resultMap.put(LOGIN_STATUS, "9");
                resultMap.put(LOGIN_MESSAGE, errinfo);
                sendHandlerMessage(loginHandler, resultMap);
            }
        });

    }

    /**
     * Saves the cookies, if the client has a cookie store, as one "name=value;" string with a
     * domain attribute appended: cookies a=1 and b=2 give a string starting "a=1;b=2;domain=". It
     * then builds the user from the data object, saves it and starts a profile fetch with no
     * handler. The cookie string is saved before data is read, so it stays saved even when a
     * missing or mistyped field makes this throw.
     */
    public static LoginUserBean saveLoginInfo(JSONObject jsonObject) throws Exception {
        AsyncHttpClient client = ApiClient.getClient();
        CookieStore cookies = (CookieStore) client.getHttpContext().getAttribute("http.cookie-store");
        if (cookies != null) {
            String tmpcookies = "";
            for (Cookie c : cookies.getCookies()) {
                tmpcookies += (c.getName() + "=" + c.getValue()) + ";";
            }
            //保存cookie
            tmpcookies += "domain=api.example;";
            // Removes CRLF pairs, then any lone CR or LF, so the stored value stays on one line.
            tmpcookies = tmpcookies.replace("\r\n", "");
            Pattern p = Pattern.compile("\r|\n");
            Matcher m = p.matcher(tmpcookies);
            tmpcookies = m.replaceAll("");
            AppContext.set("WKZJ_COOKIES", tmpcookies);
        }

        JSONObject loginInfo = jsonObject.getJSONObject("data");
        LoginUserBean loginUserBean = new LoginUserBean();
        // userid arrives as a string and is parsed, so a non-numeric value throws
        // NumberFormatException.
        loginUserBean.setUserid(Integer.valueOf(loginInfo.getString("userid")));
        loginUserBean.setUsername(loginInfo.getString("username"));
        loginUserBean.setUsertitle(loginInfo.getString("usertitle"));
        loginUserBean.setUsertype(loginInfo.getString("usertype"));
        loginUserBean.setSchid(loginInfo.getString("schid"));
        loginUserBean.setToken(loginInfo.getString("access_token"));
        // balance is read as a double and narrowed to float.
        loginUserBean.setBalance((float) loginInfo.getDouble("balance"));
        loginUserBean.setVideonum(loginInfo.getInt("videonum"));
        loginUserBean.setLogin(true);
        AppContext.saveLoginUserInfo(loginUserBean);

        // This fetch updates whatever user AppContext holds when its reply arrives, which may be
        // after login has saved the password.
        getUserInfo(null);

        return loginUserBean;
    }

    /**
     * Clears the local cookies and session key before sending the request, so they are gone even
     * if the server call fails. Only a code 1 reply sends message 0 to logoutHandler, marks the
     * stored user logged out and shows the success toast; every other outcome shows a
     * network-error toast.
     */
    public static void logout(final Handler logoutHandler) {
        clearCookies();
        RequestSender.logoutRequest(AppContext.getToken(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                        logoutHandler.sendEmptyMessage(0);
                        AuthUtils.logoutSucess();
                        AppContext.showToast(AppContext.context().getString(R.string.logout_success));
                    } else {
                        AppContext.showToast(AppContext.context().getString(R.string.network_error));
                    }
                } catch (Exception e) {
                    AppContext.showToast(AppContext.context().getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                AppContext.showToast(AppContext.context().getString(R.string.network_error));
            }
        });

    }

    /**
     * Keeps the stored user but marks it logged out and drops its extra-info string, so
     * userOtherInfo then returns 0; AppContext must hold a user.
     */
    public static void clearUserInfo() {
        LoginUserBean loginUserBean = AppContext.getLoginUserBean();
        loginUserBean.setLogin(false);
        loginUserBean.setOther(null);
        AppContext.saveLoginUserInfo(loginUserBean);
    }

    /**
     * Refreshes balance, video count and the encrypted extra info of the stored user. A given
     * handler gets a Message whose data holds "code": 1 after the save, 9 or 101 passed on from
     * the server, and 9 for a parse error or network failure. Any other server code sends nothing,
     * and a null handler gets no reply.
     */
    public static void getUserInfo(final Handler handler) {
        String clientId = AppContext.getInstance().getUserSignature();
        RequestSender.fetchUserProfile(AppContext.getToken(), clientId, AppContext.getInstance().getDeviceModel(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        LoginUserBean loginUserBean = AppContext.getLoginUserBean();
                        loginUserBean.setBalance((float) data.getDouble("balance"));
                        loginUserBean.setVideonum(data.getInt("videonum"));
                        loginUserBean.setOther(data.getString("otherinfo"));
                        AppContext.saveLoginUserInfo(loginUserBean);

                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.getData().putInt("code", 1);
                            handler.sendMessage(msg);
                        }
                    }
                    // Only code 1 changes the stored user; 9 and 101 are only passed on.
                    if (code == 9 && handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.getData().putInt("code", 9);
                        handler.sendMessage(msg);
                    }

                    if (code == 101 && handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.getData().putInt("code", 101);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.getData().putInt("code", 9);
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.getData().putInt("code", 9);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Empties the client's cookie store and session key, and blanks the cookie string that
     * saveLoginInfo saved.
     */
    private static void clearCookies() {
        AsyncHttpClient client = ApiClient.getClient();
        CookieStore cookies = (CookieStore) client.getHttpContext().getAttribute("http.cookie-store");
        cookies.clear();
        ApiClient.clearSessionKey();
        AppContext.set("WKZJ_COOKIES", "");
    }

    private static void logoutSucess() {
        clearUserInfo();
    }

    private static void OtherLogin(LoginUserBean loginUserBean) {
        LoginManager.persistLoginUser(loginUserBean);
    }

    /**
     * One reply handler shared by all usage reports; both callbacks do nothing, so report results
     * are dropped.
     */
    private static AsyncHttpResponseHandler accesslogHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };

    public static void accesslog() {
        // A report is sent only while a network connection exists; the screen size is sent as
        // width "x" height, e.g. "1080x1920".
        if (NetworkUtils.isNetworkConnected(AppContext.context())) {
            LoginUserBean loginUserBean = AppContext.getLoginUserBean();
            RequestSender.sendUsageReport(AppContext.getInstance().getDeviceSn(), AppContext.getInstance().getMacAddress(), AppContext.getInstance().getAppVersion(true), Wkb.getScreenWidth() + "x" + Wkb.getScreenHeight(), String.valueOf(AppContext.getScreenSizeOfDevice()), loginUserBean.getUserid(), loginUserBean.getUsertitle(), loginUserBean.getUsername(), accesslogHandler);
        }

    }

    //返回vip状态，0表示不是vip或已过期
    public static int userOtherInfo() {
        // Decrypts the stored extra info into JSON and returns its vip value while endtime, parsed
        // as yyyy-MM-dd HH:mm:ss in the device's default time zone, is still ahead. For example,
        // vip 2 with an endtime one hour ahead returns 2, and the same value at or after endtime
        // returns 0. An empty string, a failed decrypt or parse, or a missing field also gives 0.
        LoginUserBean loginUserBean = AppContext.getLoginUserBean();
        String otherInfo = loginUserBean.getOther();
        if (!StringUtils.isEmpty(otherInfo)) {
            try {
                otherInfo = DesCipher.desDecrypt("YOUR_KEY", "YOUR_KEY", otherInfo);
                JSONObject jsonObject = new JSONObject(otherInfo);
                int i = jsonObject.getInt("vip");
                if (i == 0) {
                    return 0;
                }
                String end = jsonObject.getString("endtime");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long endtime = dateFormat.parse(end).getTime();
                long now = new Date(System.currentTimeMillis()).getTime();
                if (now >= endtime) {
                    i = 0;
                }
                return i;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Copies each map entry into a new Bundle as a string; a null map still sends a message with
     * an empty Bundle, but handler must not be null.
     */
    private static void sendHandlerMessage(Handler handler, Map<String, String> message) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();// 存放数据
        if (message != null) {
            for (Map.Entry<String, String> entry : message.entrySet()) {
                b.putString(entry.getKey(), entry.getValue());
            }
        }
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
