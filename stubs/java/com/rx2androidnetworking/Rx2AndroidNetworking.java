// Stand-in for Fast Android Networking's Rx2AndroidNetworking (com.rx2androidnetworking, not on
// Maven Central): entry point for a POST request.
package com.rx2androidnetworking;

public final class Rx2AndroidNetworking {
    private Rx2AndroidNetworking() {
    }

    public static Rx2ANRequest.PostRequestBuilder post(String url) {
        return new Rx2ANRequest.PostRequestBuilder(url);
    }
}
