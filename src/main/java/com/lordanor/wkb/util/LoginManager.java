/*
 * Drives the account session: it sends login and logout requests, turns the server's login JSON
 * into the shared LoginUserBean held by BaseApplication, and keeps that bean current from the
 * profile endpoint. A successful login flows through saveLoginData, which copies cookies and user
 * fields, saves the bean and starts refreshUserData. The caller then resets the interactive class
 * ids, starts data sync when the database is ready, and hands the user to SessionManager when sync
 * is enabled. Results reach the UI through Handler messages: login sends LOGIN_STATUS and
 * LOGIN_MESSAGE strings, while refreshUserData sends an int code of 1, 9 or 101. VIP state lives
 * in the encrypted otherinfo string, which getVipLevel, refreshVipInfo and getVipRemainingMillis
 * each decrypt and parse on demand to drive the reminders shown by checkLoginStatus.
 */
package com.lordanor.wkb.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.DredgeVipActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.entity.ClientBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.offline.utils.TimeUtils;

import com.lordanor.wkb.session.SessionManager;
import app.api.ApiClient;
import app.config.RequestSender;
import app.config.ServerConfig;
import app.math.DesCipher;
import app.math.StringUtils;
import app.dialog.CustomAlertDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

import wkb.core2.export.Wkb;

public class LoginManager {

    /**
     * Shared response handler that ignores both outcomes; reportUsage passes it, so the result of
     * the usage report is never seen.
     */
    private static AsyncHttpResponseHandler emptyCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        }
    };

    /**
     * 保存登录信息
     *
     * @param jsonData
     */
    public static LoginUserBean saveLoginData(JSONObject jsonData) {
        // Any failure, such as a missing required key like usertitle, userid or access_token,
        // leaves through sneakyThrow as the original throwable, so login's catch turns a
        // JSONException into a server-error result.
        try {
            // Reads the cookie store from the shared HTTP client's context; when present, its
            // cookies are flattened into one name=value; string followed by a domain entry built
            // from the current base URL.
            CookieStore cookies = (CookieStore) ApiClient.getClient().getHttpContext().getAttribute("http.cookie-store");
            if (cookies != null) {
                StringBuilder sbCookie = new StringBuilder();
                for (Cookie cookie : cookies.getCookies()) {
                    sbCookie.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
                }
                sbCookie.append("domain=").append(ServerConfig.getCurrentBaseUrl()).append(";");
                // CR/LF pairs are removed first, then any lone CR or LF, so the stored cookie
                // string is a single line; e.g. a value a\r\nb becomes ab.
                String tempCookie = sbCookie.toString().replace("\r\n", "");
                String cookie = Pattern.compile("\r|\n").matcher(tempCookie).replaceAll("");
                // Persisted under WKZJ_COOKIES; clearCookies resets this key to an empty string on
                // logout.
                BaseApplication.set("WKZJ_COOKIES", cookie);
            }

            JSONObject data = jsonData.getJSONObject("data");
            // Updates the shared bean in place rather than creating a new one, so optional fields
            // absent from this response keep their earlier values.
            LoginUserBean user = BaseApplication.getLoginUserBean();
            if (data.has("schid")) {
                user.setSchid(data.getString("schid"));
            }
            if (data.has("schcode")) {
                user.setSchcode(data.getString("schcode"));
            }
            if (data.has("schname")) {
                user.setSchname(data.getString("schname"));
            }
            if (data.has("domain")) {
                user.setDomain(data.getString("domain"));
            }
            // On platform two or three the title and password go into the Vv fields and the plain
            // fields stay untouched; on other platforms it is the reverse.
            if (DeviceUtils.isPlatformTwo() || DeviceUtils.isPlatformThree()) {
                user.setVvUsertitle(data.getString("usertitle"));
            } else {
                user.setUsertitle(data.getString("usertitle"));
            }
            // login injects the typed password into data before calling here, so on that path it
            // is present.
            if (data.has("password")) {
                if (DeviceUtils.isPlatformTwo() || DeviceUtils.isPlatformThree()) {
                    user.setVvPassword(data.getString("password"));
                } else {
                    user.setPassword(data.getString("password"));
                }
            }
            if (data.has("cardid")) {
                user.setCardid(data.getString("cardid"));
            }
            // userid arrives as a string and is parsed; a non-numeric value throws
            // NumberFormatException, which escapes through the catch below.
            user.setUserid(Integer.valueOf(data.getString("userid")));
            user.setUsername(data.getString("username"));
            String usertype = data.getString("usertype");
            // On platform two, any school code other than dw forces user type 60 over the server
            // value; the check uses the schcode just stored, or the one kept from an earlier
            // login.
            if (DeviceUtils.isPlatformTwo() && !"dw".equals(user.getSchcode())) {
                usertype = "60";
            }
            user.setUsertype(usertype);
            String token = data.getString("access_token");
            // When token_type is given, it prefixes the token with a space between them; e.g. type
            // T and token abc give T abc.
            if (data.has("token_type")) {
                token = data.getString("token_type") + " " + token;
            }
            user.setToken(token);
            user.setBalance((float) data.getDouble("balance"));
            user.setVideonum(data.getInt("videonum"));
            user.setUseravatar(data.getString("useravatar"));
            user.setPlatform(DeviceUtils.getLoginPlatform());
            user.setLogin(true);
            // Saved before the profile refresh starts; that refresh passes no handler, so its
            // outcome only updates and resaves balance, video count, live access and otherinfo.
            BaseApplication.saveLoginUserInfo(user);
            //从服务器读取用户的最新数据
            refreshUserData(null);
            return user;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Fetches the profile with the current token, signature and device model; on code 1 it updates
     * balance, videonum, liveaccess and otherinfo on the shared bean and saves it. When a handler
     * is given, it gets a message whose data bundle holds code 1, 9 or 101. Request failures and
     * parse errors both report 9, and any other server code sends nothing.
     */
    public static void refreshUserData(final Handler handler) {
        String sign = AppContext.getInstance().getUserSignature();
        RequestSender.fetchUserProfile(AppContext.getToken(), sign, AppContext.getInstance().getDeviceModel(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    // Writes into the message's own data bundle instead of calling setData, so the
                    // receiver reads code from getData().
                    Bundle b = message.getData();
                    b.putInt("code", 9);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        LoginUserBean user = BaseApplication.getLoginUserBean();
                        user.setBalance((float) data.getDouble("balance"));
                        user.setVideonum(data.getInt("videonum"));
                        // otherinfo holds the encrypted VIP payload that the getVip methods
                        // decrypt, so storing it here is what refreshes the VIP checks.
                        user.setLiveaccess(data.getString("liveaccess"));
                        user.setOther(data.getString("otherinfo"));
                        BaseApplication.saveLoginUserInfo(user);
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            Bundle b = message.getData();
                            b.putInt("code", 1); //code=1正常
                            handler.sendMessage(message);
                        }
                    }

                    if (code == 9) {
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            Bundle b = message.getData();
                            b.putInt("code", 9); //code=9网络异常
                            handler.sendMessage(message);
                        }
                    }
                    if (code == 101) {
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            Bundle b = message.getData();
                            b.putInt("code", 101); //code=101登录失效
                            handler.sendMessage(message);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.getData().putInt("code", 9);
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * 登录成功后同步用户信息
     *
     * @param loginUserBean
     */
    public static void persistLoginUser(LoginUserBean loginUserBean) {
        // Passes the user to SessionManager with the application context; login and onLoginSuccess
        // call this only when DeviceUtils.isSyncEnabled() is true.
        SessionManager.getInstance().onLogin(loginUserBean, BaseApplication.context());
    }

    /**
     * 显示VIP到期提醒
     */
    private static void showVipDialog(String title, final Activity activity) {
        // Without an activity there is nothing to host the dialog, so the reminder is skipped.
        if (activity == null) {
            return;
        }

        new CustomAlertDialog(activity).setDesc(title)
                .addCancel(AppContext.getStringById(R.string.i_konw), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        // Marks the reminder as acknowledged; showVipTip shows the dialog only
                        // while this value is "0", so this button stops later reminders, whereas
                        // the renew button leaves the value unchanged.
                        AppContext.setVipTimeRemind("1");
                        dialog.dismiss();
                    }
                })
                .addBtn(AppContext.getStringById(R.string.vip_renew_imm),
                        new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.dismiss();
                                Intent intent = new Intent(BaseApplication.context(), DredgeVipActivity.class);
                                activity.startActivity(intent);
                            }
                        })
                .show();

    }

    /**
     * Sends the credentials and reports back through handler with string extras LOGIN_STATUS ("1"
     * on success, "9" on failure) and LOGIN_MESSAGE, which is empty on success, or holds the
     * server msg, the raw failure body or the server_error text. handler must be non-null, since
     * sendResultMessage calls obtainMessage on it.
     */
    public static void login(final String schcode, final String username, final String password, final Handler handler, final boolean showTip) {
        RequestSender.requestLogin(schcode, username, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Map<String, String> resultMap = new HashMap<>();

                String result = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        // schcode and password are not part of the server's data, so they are
                        // added here before saveLoginData copies them into the bean.
                        jsonObject.getJSONObject("data").put("schcode", schcode);
                        jsonObject.getJSONObject("data").put("password", password);
                        LoginUserBean loginUserBean = LoginManager.saveLoginData(jsonObject);
                        BaseApplication.saveLoginUserInfo(loginUserBean);
                        resultMap.put("LOGIN_STATUS", "1");
                        resultMap.put("LOGIN_MESSAGE", "");
                        // The result message is posted before the refresh, session and sync steps
                        // below run.
                        LoginManager.sendResultMessage(handler, resultMap);
                        //从服务器读取用户的最新数据
                        if (showTip) {
                            LoginManager.refreshUserData(null);
                        }

                        if (DeviceUtils.isSyncEnabled()) {
                            LoginManager.persistLoginUser(loginUserBean);
                        }
                        // Sets the stored current class and room ids to -1 for the new session.
                        LoginManager.resetInteractiveIds();
                        // Offline sync starts only once the local database reports ready.
                        if (THDatabaseLoader.dbReady()) {
                            SyncUtils.getInstance().syncData(BaseApplication.context());
                        }
                    } else {
                        String message = jsonObject.getString("msg");
                        resultMap.put("LOGIN_STATUS", "9");
                        resultMap.put("LOGIN_MESSAGE", message);
                        LoginManager.sendResultMessage(handler, resultMap);
                    }
                } catch (Exception e) {
                    resultMap.put("LOGIN_STATUS", "9");
                    resultMap.put("LOGIN_MESSAGE",
                            BaseApplication.context().getString(R.string.server_error));
                    LoginManager.sendResultMessage(handler, resultMap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                String errMsg = BaseApplication.context().getString(R.string.server_error);
                // A non-null failure body is shown verbatim as the message in place of the generic
                // text.
                if (response != null) {
                    errMsg = new String(response);
                }
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("LOGIN_STATUS", "9");
                resultMap.put("LOGIN_MESSAGE", errMsg);
                LoginManager.sendResultMessage(handler, resultMap);
            }
        });
    }

    /**
     * Handles a login response obtained elsewhere with the same steps as login's success branch,
     * but without adding schcode or password and without a handler message. Here sync starts
     * before the optional refresh and the session hand-off, and jsonObject must already carry
     * every key that saveLoginData requires.
     */
    public static void onLoginSuccess(JSONObject jsonObject, boolean showTip) {
        LoginUserBean loginUserBean = LoginManager.saveLoginData(jsonObject);
        BaseApplication.saveLoginUserInfo(loginUserBean);
        LoginManager.resetInteractiveIds();
        if (THDatabaseLoader.dbReady()) {
            SyncUtils.getInstance().syncData(BaseApplication.context());
        }
        //从服务器读取用户的最新数据
        if (showTip) {
            LoginManager.refreshUserData(null);
        }

        if (DeviceUtils.isSyncEnabled()) {
            LoginManager.persistLoginUser(loginUserBean);
        }
    }

    /**
     * Clears login state on this device only, without the server request or the cookie clearing
     * that logout performs.
     */
    static void logoutLocal() {
        resetLoginState();
    }

    /**
     * 注销
     *
     * @param handler
     */
    public static void logout(final Handler handler) {
        //清理cookies
        clearCookies();

        //调用接口注销服务器session
        RequestSender.logoutRequest(AppContext.getToken(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // logout clears the cookies before sending this request, so after a failed request
                // the session cookies are gone while the stored login flag stays set.
                String message = BaseApplication.context().getString(R.string.network_error);
                BaseApplication.showToast(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String message;
                    // Only code 1 sends handler an empty message with what 0 and clears local
                    // login, and handler must then be non-null; other codes and parse errors only
                    // show the network error toast.
                    if (code == 1) {
                        handler.sendEmptyMessage(0);
                        LoginManager.logoutLocal();
                        message = BaseApplication.context().getString(R.string.logout_success);
                    } else {
                        message = BaseApplication.context().getString(R.string.network_error);
                    }
                    BaseApplication.showToast(message);
                } catch (Exception e) {
                    String message = BaseApplication.context().getString(R.string.network_error);
                    BaseApplication.showToast(message);
                }
            }
        });
    }

    /**
     * Copies each map entry into a fresh Bundle as strings; a null map sends a message with an
     * empty bundle.
     */
    private static void sendResultMessage(Handler handler, Map<String, String> result) {
        Message message = handler.obtainMessage();
        Bundle b = new Bundle();
        if (result != null) {
            for (Map.Entry<String, String> entry : result.entrySet()) {
                b.putString(entry.getKey(), entry.getValue());
            }
        }
        message.setData(b);
        handler.sendMessage(message);
    }

    /**
     * 统计上传
     */
    public static void reportUsage() {
        // The report is sent only while connected; otherwise it is dropped, not queued.
        if (NetworkUtils.isNetworkConnected(BaseApplication.context())) {
            LoginUserBean userInfo = BaseApplication.getLoginUserBean();
            String deviceId = AppContext.getInstance().getDeviceSn();
            String macAddress = AppContext.getInstance().getMacAddress();
            String appVersion = AppContext.getInstance().getAppVersion(true);

            // Formatted as width x height; e.g. 1920 and 1080 give 1920x1080.
            String resolution = Wkb.getScreenWidth() + "x" + Wkb.getScreenHeight();
            String screenSize = String.valueOf(AppContext.getScreenSize());

            // Sends the plain usertitle, so on platform two or three it carries whatever that
            // field holds, not the Vv title.
            RequestSender.sendUsageReport(deviceId, macAddress, appVersion, resolution, screenSize,
                    userInfo.getUserid(), userInfo.getUsertitle(), userInfo.getUsername(),
                    emptyCallback);
        }
    }

    /**
     * Acts only with a non-empty otherinfo and a reminder flag of "0". A remaining time of up to
     * three days shows the countdown text, the second branch shows the expiry text, and anything
     * else returns without a dialog.
     */
    private static void showVipTip(Activity activity) {
        String otherStr = BaseApplication.getLoginUserBean().getOther();
        if (!TextUtils.isEmpty(otherStr) && "0".equals(AppContext.getVipTimeRemind())) {
            String vipTip = "";
            long timeLong = getVipRemainingMillis();
            // Three days is 1000*60*60*24*3 = 259,200,000 ms, which fits in an int; e.g.
            // 90,000,000 ms left (25 hours) is formatted by TimeUtils into the remaining-time
            // message.
            if (timeLong > 0 && timeLong <= (1000 * 60 * 60 * 24 * 3)) {//剩余3天
                String timeStr = TimeUtils.formatTimeToDayHourMinute(timeLong);
                vipTip = String.format(AppContext.getStringById(R.string.vip_remain_tip), new Object[]{timeStr});
            } else if (timeLong <= 0 && timeLong <= 889032704L) {
                vipTip = AppContext.getStringById(R.string.vip_expire_tip);
            } else {
                return;
            }

            showVipDialog(vipTip, activity);
        }
    }

    /**
     * Empties the client's cookie store, drops the API session key and blanks the saved cookie
     * string, undoing what saveLoginData stored.
     */
    private static void clearCookies() {
        CookieStore cookieStore = (CookieStore) ApiClient.getClient().getHttpContext().getAttribute("http.cookie-store");
        cookieStore.clear();
        ApiClient.clearSessionKey();
        BaseApplication.set("WKZJ_COOKIES", "");
    }

    /**
     * Shown only while the network is connected. The i_konw button marks the user logged out,
     * while the relogin button opens AccountInput and leaves the stored state unchanged.
     */
    private static void showLoginExpired(final Activity activity) {
        if (NetworkUtils.isNetworkConnected(activity)) {
            new CustomAlertDialog(activity)
                    .setTitle(BaseApplication.context().getString(R.string.login_expire))
                    .addCancel(BaseApplication.context().getString(R.string.i_konw),
                            new CustomAlertDialog.ButtonClickListener() {
                                @Override
                                public void onClick(CustomAlertDialog dialog) {
                                    LoginManager.setLoggedOut();
                                    dialog.close();
                                }
                            })
                    .addBtn(BaseApplication.context().getString(R.string.relogin),
                            new CustomAlertDialog.ButtonClickListener() {
                                @Override
                                public void onClick(CustomAlertDialog dialog) {
                                    Intent intent = new Intent(activity, AccountInput.class);
                                    activity.startActivity(intent);
                                    dialog.close();
                                }
                            })
                    .show();
        }
    }


    /**
     * Clears otherinfo along with the login flag, which drops the stored VIP payload, then saves
     * the bean.
     */
    public static void setLoggedOut() {
        LoginUserBean user = BaseApplication.getLoginUserBean();
        user.setLogin(false);
        user.setOther(null);
        BaseApplication.saveLoginUserInfo(user);
    }

    /**
     * After a one-second delay on the calling thread's looper, a user with an unexpired VIP level
     * gets a profile refresh first: code 1 shows the VIP tip with fresh data, 101 shows the
     * login-expired dialog and 9 does nothing. A user at level 0 gets the tip from stored data at
     * once. It must be called on a thread with a Looper, since it creates Handlers there.
     */
    public static void checkLoginStatus(final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (LoginManager.getVipLevel() > 0) {

                    refreshUserData(new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            Bundle b = message.getData();
                            int code = b.getInt("code");
                            switch (code) {
                                case 1://正常
                                    showVipTip(activity);
                                    break;
                                case 9://网络异常
                                    break;
                                case 101://登录失效
                                    showLoginExpired(activity);
                                    break;
                            }
                            // Returning false lets the Handler fall through to its own
                            // handleMessage, which does nothing for a plain Handler.
                            return false;
                        }
                    })
                    );

                } else {
                    showVipTip(activity);
                }
            }
        }, 1000);

    }

    private static void resetLoginState() {
        setLoggedOut();
    }

    private static void resetInteractiveIds() {
        BaseApplication.set("interactiveCurrentClazzid", -1);
        BaseApplication.set("interactiveCurrentClazzRoomid", -1);
    }

    /**
     * 未过期时返回vip值，否则返回0
     *
     * @return
     */
    public static int getVipLevel() {
        // Decrypts otherinfo with DES and reads vip; a nonzero level counts only until endtime,
        // parsed as yyyy-MM-dd HH:mm:ss in the device time zone. E.g. vip 2 with endtime one hour
        // ahead returns 2, and once now reaches endtime it returns 0. Empty data or any decrypt or
        // parse error also returns 0.
        String otherStr = BaseApplication.getLoginUserBean().getOther();
        if (!StringUtils.isEmpty(otherStr)) {
            try {
                String jsonStr = DesCipher.desDecrypt("YOUR_KEY", "YOUR_KEY", otherStr);
                JSONObject json = new JSONObject(jsonStr);
                int vipValue = json.getInt("vip");
                if (vipValue == 0) {
                    return 0;
                } else {
                    String endtime = json.getString("endtime");
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long vipEndTime = df.parse(endtime).getTime();
                    long currentTime = new java.util.Date(System.currentTimeMillis()).getTime();
                    // The test is >=, so the level also counts as expired at the exact end
                    // instant.
                    boolean isExpired = currentTime >= vipEndTime;
                    return isExpired ? 0 : vipValue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static LoginUserBean refreshVipInfo() {
        // Copies the decrypted VIP fields onto the shared bean without saving it: vip in every
        // case, endtime and the client fields only when vip is 1, and errortype for any other
        // value. On an error, fields set before the failure stay set and the bean is returned as
        // it is.
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        String otherStr = loginUserBean.getOther();
        if (!StringUtils.isEmpty(otherStr)) {
            try {
                String jsonStr = DesCipher.desDecrypt("YOUR_KEY", "YOUR_KEY", otherStr);
                JSONObject json = new JSONObject(jsonStr);
                int vipValue = json.getInt("vip");
                loginUserBean.setVip(vipValue);
                if (vipValue == 1) {//开通VIP
                    String endtime = json.getString("endtime");
                    loginUserBean.setEndtime(endtime);
                    if (json.has("data")) {
                        JSONObject clientJSON = json.getJSONObject("data");
                        String clientJson = clientJSON.toString();
                        // The nested data object is turned back into a string and parsed with
                        // GsonUtils into a ClientBean; a null result leaves the client fields
                        // unchanged.
                        ClientBean client = GsonUtils.fromJson(clientJson, ClientBean.class);
                        if (client != null) {
                            loginUserBean.setClientname(client.getClientname());
                            loginUserBean.setClientnum(client.getClientnum());
                        }
                    }
                } else {//未开通VIP,查看错误类型：
                    int errorType = json.getInt("errortype");
                    loginUserBean.setErrortype(errorType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loginUserBean;
    }

    /**
     * 获取vip的剩余时长
     *
     * @return
     */
    public static long getVipRemainingMillis() {
        // Returns endtime minus now in milliseconds, which is negative once expired; e.g. an
        // endtime two days ahead gives 172,800,000. It returns 0 when vip is 0, and -1 when
        // otherinfo is empty or cannot be decrypted or parsed.
        String otherStr = BaseApplication.getLoginUserBean().getOther();
        if (!StringUtils.isEmpty(otherStr)) {
            try {
                String jsonStr = DesCipher.desDecrypt("YOUR_KEY", "YOUR_KEY", otherStr);
                JSONObject json = new JSONObject(jsonStr);
                int vipValue = json.getInt("vip");
                if (vipValue == 0) {
                    return 0;
                } else {
                    String endtime = json.getString("endtime");
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long vipEndTime = df.parse(endtime).getTime();
                    long currentTime = new java.util.Date(System.currentTimeMillis()).getTime();
                    return (vipEndTime - currentTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // Rethrows the original throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable propagates
        // as it is; the RuntimeException return type lets saveLoginData write throw sneakyThrow(t)
        // even though this method never returns normally.
        throw (T) thrown;
    }

}
