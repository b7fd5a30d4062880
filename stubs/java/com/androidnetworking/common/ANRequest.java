// Stand-in for Fast Android Networking's ANRequest (com.androidnetworking, not on Maven Central):
// a POST request with a JSON body, sent with OkHttp.
package com.androidnetworking.common;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.androidnetworking.error.ANError;

public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected final String url;
    protected final String jsonBody;

    protected ANRequest(PostRequestBuilder<?> builder) {
        this.url = builder.url;
        this.jsonBody = builder.jsonBody;
    }

    /** Posts the body and returns the response text; a transport failure or non-2xx reply is an ANError. */
    protected String executeForString() throws ANError {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, jsonBody == null ? "{}" : jsonBody)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) throw new ANError("responseFromServerError", response.code(), body);
            return body;
        } catch (IOException e) {
            throw new ANError(e);
        }
    }

    public static class PostRequestBuilder<T extends PostRequestBuilder> {
        protected final String url;
        protected String jsonBody;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        public T addJSONObjectBody(JSONObject jsonObject) {
            if (jsonObject != null) jsonBody = jsonObject.toString();
            return (T) this;
        }
    }
}
