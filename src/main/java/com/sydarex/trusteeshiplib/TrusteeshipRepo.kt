/*
 * Wraps each ApiService request in the same RxJava chain. A Retrofit proxy comes from HttpManager,
 * the request runs on the io scheduler, results arrive on the Android main thread, and
 * RxSchedulers.liftHandleResult is applied as the last operator. Each method returns the
 * Observable without subscribing, so no request is sent until a caller subscribes, and the caller
 * owns the subscription.
 */
package com.sydarex.trusteeshiplib

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TrusteeshipRepo {

    fun getAccountData(x: String): Observable<ResponseBean<AccountDataBean>> {
        // A new ApiService proxy is created on every call. Because lift comes after observeOn, the
        // lifted operator gets each emission on the main thread.
        return HttpManager.getInstance()
            .getmRetrofit()
            .create(ApiService::class.java)
            .getAccountData(x)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .lift(RxSchedulers.liftHandleResult())
    }

    fun updateAccount(x: String, t: Int): Observable<ResponseBean<String>> {
        return HttpManager.getInstance()
            .getmRetrofit()
            .create(ApiService::class.java)
            .updateAccount(x, t)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .lift(RxSchedulers.liftHandleResult())
    }

    /**
     * roleIds is passed on as given, including an empty array.
     */
    fun trusteeship(qqNo: String, roleIds: Array<String>): Observable<ResponseBean<Any>> {
        return HttpManager.getInstance()
            .getmRetrofit()
            .create(ApiService::class.java)
            .trusteeship(qqNo, roleIds)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .lift(RxSchedulers.liftHandleResult())
    }

    /**
     * accountNo may be null.
     */
    fun getPrepareParam(accountNo: String?, type: Int): Observable<ResponseBean<PrepareParamBean>> {
        // No null check is made here, so a null accountNo reaches ApiService.getPrepareParam
        // unchanged.
        return HttpManager.getInstance()
            .getmRetrofit()
            .create(ApiService::class.java)
            .getPrepareParam(accountNo, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .lift(RxSchedulers.liftHandleResult())
    }

    fun getUserAccount(type: Int): Observable<ResponseBean<List<BusinessUserAccountBean>>>{
        return HttpManager.getInstance()
                .getmRetrofit()
                .create(ApiService::class.java)
                .getUserAccount(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .lift(RxSchedulers.liftHandleResult())
    }

    /**
     * The result type is the same bean TrusteeshipManager.config holds, but nothing here stores
     * it.
     */
    fun getConfig(): Observable<ResponseBean<QQLoginConfigBean>>{
        return HttpManager.getInstance()
            .getmRetrofit()
            .create(ApiService::class.java)
            .getConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .lift(RxSchedulers.liftHandleResult())
    }
}
