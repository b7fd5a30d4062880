package app.api;

import android.content.Context;

import c.k.a.a.a_2;
import c.k.a.a.c_2;
import c.k.a.a.q_2;
import c.k.a.a.r;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class ApiClient {

    private static String sessionKey;

    public static a_2 client;
    public static ApiListener listener;

    public static r asResponseHandler(c_2 handler) {
        return handler;
    }

    //第一次设置
    public static String ensureSessionKey(String key) {
        // Only the first non-empty key is kept. Later calls return it until clearSessionKey
        // empties it.
        if(null == sessionKey || "".equals(sessionKey))
            sessionKey = key;
        return sessionKey;
    }

    public static void setDefaultHeaders(){
        // Only postAsync and postWithHeaders apply these, and they do so before each request.
        client.a("app-os", "80");
        client.a("app-version", "4.74.22");
        client.a("app-name", "wkb");
    }

    public static void postXml(Context context, String url, StringEntity stringEntity, c_2 handler) {
        client.a(context, url, stringEntity, "text/xml;charset=utf-8", asResponseHandler(handler));
        sendRawBody("POST " + url + ", StringEntity", stringEntity, null);
    }

    public static void init(a_2 httpClient) {
        // Every other method here uses client, so init must run before any of them.
        client  = httpClient;

        client.a("Accept-Language", Locale.getDefault().toString());
        client.a("Connection", "Keep-Alive");
        // Lets a redirect chain revisit a URL instead of failing on it.
        client.b().getParams().setParameter("http.protocol.allow-circular-redirects", true);

        setUserAgent(UserAgent.buildUserAgent());
    }

    public static void getAsync(String url, c_2 handler) {
        client.a(url, asResponseHandler(handler));
        reportRequest("GET " + url, null);
    }

    // Reads the client's headers and the request parameters by reflection and passes them to the listener.
    public static void reportRequest(String url, q_2 queryParams) {

        try {
            // The header map is found by field name on the runtime class. If that field is
            // missing, the exception is printed, headers go unreported, and parameter reporting
            // below still runs.
            Field clientHeaderField = client.getClass().getDeclaredField("clientHeaderMap");
            clientHeaderField.setAccessible(true);
            Map<String, String> headerValue = (Map<String, String>) clientHeaderField.get(client);
            if (headerValue != null && listener != null) {
                listener.onHeaders(url, headerValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // With no parameter object the listener is still called, with null parameters.
            if (queryParams != null) {
                Class<?> clazz = queryParams.getClass();
                Field urlParamsField = clazz.getDeclaredField("urlParams");
                urlParamsField.setAccessible(true);
                Map<String, String> urlParams = (Map<String, String>) urlParamsField.get(queryParams);

                Field urlParamsWithObjectsField = clazz.getDeclaredField("urlParamsWithObjects");
                urlParamsWithObjectsField.setAccessible(true);
                Map<String, Object> urlParamsWithObjects = (Map<String, Object>) urlParamsWithObjectsField.get(queryParams);

                Map<String, Object> mergedParams = new HashMap<String, Object>();
                if (urlParams != null) {
                    for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                        mergedParams.put(entry.getKey(), entry.getValue());
                    }
                }
                if (urlParamsWithObjects != null) {
                    // Object-valued entries are merged second, so they win when a key is in both
                    // maps.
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

    public static void postAsync(String url, q_2 queryParams, c_2 handler) {
        setDefaultHeaders();
        client.a(url, queryParams, asResponseHandler(handler));
        reportRequest("POST " + url, queryParams);
    }

    public static void sendRawBody(String url, StringEntity rawBody, String contentEncoding) {
        try {
            String bodyString = EntityUtils.toString(rawBody);
            q_2 params = new q_2();
            // The raw body becomes a single "params" entry, so it reaches the listener through the
            // same onParams path.
            params.a("params", bodyString);
            reportRequest(url, params);
        } catch (IOException e) {
            // A read failure only skips reporting; the request has already been handed to the
            // client.
            e.printStackTrace();
        }
    }

    public static void clearSessionKey() {
        // Empty rather than null, which still lets ensureSessionKey accept the next key.
        sessionKey = "";
    }

    public static void setApiVersion(String apiVersion) {
        client.a("api-version", apiVersion);
    }

    public static void fetchAsync(String url, c_2 handler) {
        client.a(url, asResponseHandler(handler));
        reportRequest("GET " + url, null);
    }

    public static a_2 getClient() {
        return client;
    }

    public static void setCookie(String cookie) {
        client.a("Cookie", cookie);
    }

    public static void postWithHeaders(String url, c_2 handler) {
        setDefaultHeaders();
        client.b(url, asResponseHandler(handler));
        reportRequest("POST " + url, null);
    }

    public static void clearApiVersion() {
        client.b("api-version");
    }

    public static void setAuthToken(String token) {
        // The same token goes in both headers.
        client.a("x-access-token", token);
        client.a("Authorization", token);
    }

    public static void setUserAgent(String userAgent) {
        client.c(userAgent);
    }

}
