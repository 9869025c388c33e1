// Stand-in for Fast Android Networking (library not served by any registry here): the entry
// point that holds the OkHttpClient and starts GET and POST request builders.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client;
    private static boolean logging;

    private AndroidNetworking() {
    }

    /** Uses the given client for every request; null keeps a default client. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        // The context goes unused here; the library uses it for its cache.
        client = okHttpClient;
    }

    /** Logs each request's method, URL and answer code. */
    public static void enableLogging() {
        logging = true;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static boolean isLogging() {
        return logging;
    }
}
