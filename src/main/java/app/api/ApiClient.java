/*
 * Wraps one shared AsyncHttpClient in static helpers that send GET and POST requests, set lasting
 * headers and hold a session key. init must run first, because every request and header method
 * uses the client it stores. Headers added through the setters stay on the shared client for all
 * later requests, while the token overloads attach an Authorization header to a single request.
 * After each request is queued, reportRequest reads the client's headers and the request's
 * parameters by reflection. It passes them to the listener, if one is set, labelled with the
 * method and URL.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class ApiClient {

    private static String sessionKey;

    public static AsyncHttpClient client;
    /**
     * Receives the reports from reportRequest. While it is null, requests are still sent but
     * nothing is reported.
     */
    public static ApiListener listener;

    /**
     * Only widens the type, so the client overloads that take a ResponseHandlerInterface are the
     * ones chosen.
     */
    public static ResponseHandlerInterface asResponseHandler(AsyncHttpResponseHandler handler) {
        return handler;
    }

    //第一次设置
    public static String ensureSessionKey(String key) {
        // Only the first non-empty key sticks: ensureSessionKey("a") returns "a", and a later
        // ensureSessionKey("b") still returns "a". After clearSessionKey sets "", the next call
        // with "b" returns "b".
        if(null == sessionKey || "".equals(sessionKey))
            sessionKey = key;
        return sessionKey;
    }

    /**
     * These go into the shared client, so they stay on later requests too, including GETs that
     * never call this. The post helpers other than postXml call it.
     */
    public static void setDefaultHeaders(){
        client.addHeader("app-os", "80");
        client.addHeader("app-version", "4.74.22");
        client.addHeader("app-name", "wkb");
    }

    public static void postXml(Context context, String url, StringEntity stringEntity, AsyncHttpResponseHandler handler) {
        client.post(context, url, stringEntity, "text/xml;charset=utf-8", asResponseHandler(handler));
        // The body is read once more for the report, which carries the label and puts the body
        // text under a "params" key.
        sendRawBody("POST " + url + ", StringEntity", stringEntity, null);
    }

    public static void init(AsyncHttpClient httpClient) {
        client  = httpClient;

        client.addHeader("Accept-Language", Locale.getDefault().toString());
        client.addHeader("Connection", "Keep-Alive");
        // Lets the underlying HttpClient follow redirects that lead back to an address already
        // visited instead of failing them.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);

        setUserAgent(UserAgent.buildUserAgent());
    }

    public static void getAsync(String url, AsyncHttpResponseHandler handler) {
        client.get(url, asResponseHandler(handler));
        reportRequest("GET " + url, null);
    }

    // Reads the client's headers and the request parameters by reflection and passes them to the listener.
    public static void reportRequest(String url, RequestParams queryParams) {

        try {
            Field clientHeaderField = client.getClass().getDeclaredField("clientHeaderMap");
            clientHeaderField.setAccessible(true);
            // This is the client's own header map, so the listener sees every header set on the
            // client so far, not only those added for this request.
            Map<String, String> headerValue = (Map<String, String>) clientHeaderField.get(client);
            if (headerValue != null && listener != null) {
                listener.onHeaders(url, headerValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (queryParams != null) {
                Class<?> clazz = queryParams.getClass();
                Field urlParamsField = clazz.getDeclaredField("urlParams");
                urlParamsField.setAccessible(true);
                Map<String, String> urlParams = (Map<String, String>) urlParamsField.get(queryParams);

                Field urlParamsWithObjectsField = clazz.getDeclaredField("urlParamsWithObjects");
                urlParamsWithObjectsField.setAccessible(true);
                Map<String, Object> urlParamsWithObjects = (Map<String, Object>) urlParamsWithObjectsField.get(queryParams);

                // Later puts win, so a key in both maps is reported with its urlParamsWithObjects
                // value. For example, {a="1"} and {a=[1,2]} merge to {a=[1,2]}.
                Map<String, Object> mergedParams = new HashMap<String, Object>();
                if (urlParams != null) {
                    for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                        mergedParams.put(entry.getKey(), entry.getValue());
                    }
                }
                if (urlParamsWithObjects != null) {
                    for (Map.Entry<String, Object> entry : urlParamsWithObjects.entrySet()) {
                        mergedParams.put(entry.getKey(), entry.getValue());
                    }
                }

                if (listener != null) {
                    listener.onParams(url, mergedParams);
                }
            } else if (listener != null) {
                listener.onParams(url, null);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void postAsync(String url, RequestParams queryParams, AsyncHttpResponseHandler handler) {
        setDefaultHeaders();
        client.post(url, queryParams, asResponseHandler(handler));
        reportRequest("POST " + url, queryParams);
    }

    public static void postAsync(String url, String token, RequestParams queryParams, AsyncHttpResponseHandler handler) {
        setDefaultHeaders();
        client.post(null, url, tokenHeaders(token), queryParams, null, asResponseHandler(handler));
        reportRequest("POST " + url, queryParams);
    }

    public static void postJson(Context context, String url, String token, HttpEntity entity, AsyncHttpResponseHandler handler) {
        setDefaultHeaders();
        client.post(context, url, tokenHeaders(token), entity, "application/json;charset=utf-8", asResponseHandler(handler));
        reportRequest("POST " + url + ", json", null);
    }

    // Unlike setAuthToken, the token goes with this one request only; no token, no header.
    private static Header[] tokenHeaders(String token) {
        // For null or "" this returns null, so no extra header is sent.
        return TextUtils.isEmpty(token) ? null : new Header[]{new BasicHeader("Authorization", token)};
    }

    public static void sendRawBody(String url, StringEntity rawBody, String contentEncoding) {
        try {
            // If reading fails with an IOException, the stack trace is printed and nothing is
            // reported for this body.
            String bodyString = EntityUtils.toString(rawBody);
            RequestParams params = new RequestParams();
            params.put("params", bodyString);
            reportRequest(url, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void clearSessionKey() {
        sessionKey = "";
    }

    public static void setApiVersion(String apiVersion) {
        // Stays on all later requests until clearApiVersion removes it.
        client.addHeader("api-version", apiVersion);
    }

    public static void fetchAsync(String url, AsyncHttpResponseHandler handler) {
        client.get(url, asResponseHandler(handler));
        reportRequest("GET " + url, null);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void setCookie(String cookie) {
        // An empty header would replace the cookies of the client's cookie store on every request.
        if (TextUtils.isEmpty(cookie)) return;
        client.addHeader("Cookie", cookie);
    }

    public static void postWithHeaders(String url, AsyncHttpResponseHandler handler) {
        setDefaultHeaders();
        client.post(url, asResponseHandler(handler));
        reportRequest("POST " + url, null);
    }

    public static void clearApiVersion() {
        client.removeHeader("api-version");
    }

    public static void setAuthToken(String token) {
        // Sends the same token under two header names and keeps it on the client for all later
        // requests. tokenHeaders is the per-request alternative.
        client.addHeader("x-access-token", token);
        client.addHeader("Authorization", token);
    }

    public static void setUserAgent(String userAgent) {
        client.setUserAgent(userAgent);
    }

}
