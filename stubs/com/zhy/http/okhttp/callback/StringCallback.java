package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Stand-in for okhttputils' StringCallback (com.zhy:okhttputils), which no registry serves: the
 * main-thread answer to OkHttpUtils' request, the body as text or the failure.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
