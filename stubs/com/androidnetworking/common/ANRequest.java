// Stand-in for Fast Android Networking's ANRequest and its GET and POST builders (library not
// served by any registry here): the request runs asynchronously through the OkHttpClient handed
// to AndroidNetworking.initialize, and its answer is delivered on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private final String url;
    private final Map<String, String> headers;
    /** Form fields of a POST; null for a GET. */
    private final Map<String, String> bodyParameters;

    private ANRequest(String url, Map<String, String> headers, Map<String, String> bodyParameters) {
        this.url = url;
        this.headers = headers;
        this.bodyParameters = bodyParameters;
    }

    /** Answers a 2xx JSON object body with onResponse, anything else with onError. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        enqueue(new Delivery() {
            @Override
            public Runnable success(String body) throws JSONException {
                final JSONObject json = new JSONObject(body);
                return () -> listener.onResponse(json);
            }

            @Override
            public void error(ANError error) {
                listener.onError(error);
            }
        });
    }

    /** Answers a 2xx body with onResponse, anything else with onError. */
    public void getAsString(final StringRequestListener listener) {
        enqueue(new Delivery() {
            @Override
            public Runnable success(final String body) {
                return () -> listener.onResponse(body);
            }

            @Override
            public void error(ANError error) {
                listener.onError(error);
            }
        });
    }

    private interface Delivery {
        /** Called off the main thread with a 2xx body; returns the main-thread callback. */
        Runnable success(String body) throws JSONException;

        /** Called on the main thread. */
        void error(ANError error);
    }

    private void enqueue(final Delivery delivery) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (bodyParameters != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : bodyParameters.entrySet()) {
                if (field.getKey() != null && field.getValue() != null) {
                    form.add(field.getKey(), field.getValue());
                }
            }
            builder.post(form.build());
        }
        final Request request = builder.build();
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("failed: " + e);
                fail(new ANError("connectionError", null, 0, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    fail(new ANError("connectionError", null, code, e));
                    return;
                } finally {
                    response.close();
                }
                log(code + " " + body);
                if (!response.isSuccessful()) {
                    fail(new ANError("responseFromServerError", body, code, null));
                    return;
                }
                Runnable callback;
                try {
                    callback = delivery.success(body);
                } catch (JSONException e) {
                    fail(new ANError("parseError", body, code, e));
                    return;
                }
                new Handler(Looper.getMainLooper()).post(callback);
            }

            private void fail(final ANError error) {
                new Handler(Looper.getMainLooper()).post(() -> delivery.error(error));
            }

            private void log(String answer) {
                if (AndroidNetworking.isLogging()) {
                    Log.d("AndroidNetworking", request.method() + " " + url + " -> " + answer);
                }
            }
        });
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /** A null value sends no header. */
        public GetRequestBuilder addHeaders(String name, String value) {
            if (value != null) {
                headers.put(name, value);
            }
            return this;
        }

        /** Accepted for the callers' sake: OkHttp runs requests in the order it takes them. */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers, null);
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** Adds form fields; a null value sends no field. */
        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            bodyParameters.putAll(params);
            return this;
        }

        /** A null value sends no header. */
        public PostRequestBuilder addHeaders(String name, String value) {
            if (value != null) {
                headers.put(name, value);
            }
            return this;
        }

        /** Accepted for the callers' sake: OkHttp runs requests in the order it takes them. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers, bodyParameters);
        }
    }
}
