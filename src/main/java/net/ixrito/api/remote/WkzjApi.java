package net.ixrito.api.remote;

import app.api.ApiClient;
import app.config.ServerConfig;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The older screens' requests that RequestSender has no counterpart for, sent the same way: a
 * form to its path under ServerConfig's current base URL, the token in the Authorization header.
 */
public class WkzjApi {

    /**
     * Opens ("1") or closes ("0") the mic link of a live class.
     */
    public static void setmic(String token, int liveId, String mic, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("liveid", liveId);
        params.put("mic", mic);
        ApiClient.postAsync(ServerConfig.getCurrentBaseUrl() + "/service/live/setmic", token, params, handler);
    }
}
