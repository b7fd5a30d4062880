/*
 * Callback that receives each reported request's headers and merged parameters.
 */
package app.api;

import java.util.Map;

public interface ApiListener {
    void onParams(String url, Map<String, Object> queryParams);
    void onHeaders(String url, Map<String, String> headerValue);
}
