/*
 * Fetches proxy settings from the main API and copies the returned headers and cookies into the
 * shared ProxyHttpManager maps. The get and post methods then send calls through the proxy client,
 * which applies those maps. All work runs on an IO thread, and results are delivered on the
 * Android main thread. Each method returns its Disposable so the caller can cancel the call.
 */
package com.sydarex.trusteeshiplib

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ProxyRepo {
    fun getProxyRequest(data: ProxyRequestBean,listener: ResponseListener<ResponseBean<ProxyResponseBean>>): Disposable {
        return HttpManager.getInstance().getmRetrofit()
                .create(ApiService::class.java)
                .getProxyRequest(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .lift(RxSchedulers.liftHandleResult<ProxyResponseBean>())
                .subscribe({
                    // With no data, both maps are emptied.
                    (it.data ?: ProxyResponseBean()).let { res ->
                        ProxyHttpManager.getInstance().headerMapRequest.clear()
                        // A null header list leaves the request headers empty, and each call
                        // replaces the old values rather than adding to them.
                        res.header?.forEach { item ->
                            ProxyHttpManager.getInstance().headerMapRequest[item.key] = item.value
                        }
                        ProxyHttpManager.getInstance().cookieMapRequest.clear()
                        res.cookie?.forEach { item ->
                            ProxyHttpManager.getInstance().cookieMapRequest[item.key] = item.value
                        }
                        // Runs only after both maps are updated, so a get or post started from
                        // this listener already carries the new headers and cookies.
                        listener.onSuccessed(it)
                    }
                },{
                    it.printStackTrace()
                    listener.onFailed(it)
                })
    }

    /**
     * 代理get需要通过Response<String>获取头
     */
    fun get(
            url: String,
            listener: ResponseListener<String>
    ): Disposable {
        return ProxyHttpManager.getInstance().proxyService.get(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only the body is passed on, and Retrofit gives a null body for non-2xx
                    // responses; response headers are read from headerMapResponse, which the
                    // interceptor fills.
                    listener.onSuccessed(it.body())
                },{
                    listener.onFailed(it)
                })
    }

    /**
     * 代理post需要通过Response<String>获取头
     */
    fun post(
        url: String,
        map: Map<String, String>,
        listener: ResponseListener<String>
    ): Disposable {
        return ProxyHttpManager.getInstance().proxyService.post(url,map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Like get, this passes only the body; map is sent as the request's parameters
                // through proxyService.post.
                listener.onSuccessed(it.body())
            },{
                listener.onFailed(it)
            })
    }


}
