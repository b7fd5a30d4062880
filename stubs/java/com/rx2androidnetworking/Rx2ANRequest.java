// Stand-in for Fast Android Networking's Rx2ANRequest (com.rx2androidnetworking, not on Maven
// Central): the reply is parsed with Gson into the caller's TypeToken and emitted by an Observable.
package com.rx2androidnetworking;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

public class Rx2ANRequest extends ANRequest {

    Rx2ANRequest(PostRequestBuilder builder) {
        super(builder);
    }

    public <T> Observable<T> getParseObservable(final TypeToken<T> typeToken) {
        return Observable.fromCallable(() -> {
            String body = executeForString();
            try {
                T parsed = new Gson().fromJson(body, typeToken.getType());
                if (parsed == null) throw new ANError("parseError", 0, body);
                return parsed;
            } catch (JsonParseException e) {
                throw new ANError(e);
            }
        });
    }

    public static class PostRequestBuilder extends ANRequest.PostRequestBuilder<PostRequestBuilder> {
        public PostRequestBuilder(String url) {
            super(url);
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(this);
        }
    }
}
