package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for okhttputils' OkHttpUtils (com.zhy:okhttputils), which no registry serves: GET
 * requests on OkHttp 3 whose answer comes on the main thread; a non-2xx reply goes to onError.
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * In this stub every callback gets id 0, since the builder has no id setter; okhttputils
         * passes the id set on its request builder.
         */
        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    final String body;
                    try (ResponseBody responseBody = response.body()) {
                        body = responseBody == null ? "" : responseBody.string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    final boolean ok = response.isSuccessful();
                    final int code = response.code();
                    main.post(() -> {
                        if (ok) {
                            callback.onResponse(body, 0);
                        } else {
                            callback.onError(call, new IOException("HTTP " + code + ": " + body), 0);
                        }
                    });
                }
            });
        }
    }
}
