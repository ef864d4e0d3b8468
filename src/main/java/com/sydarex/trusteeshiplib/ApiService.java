/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method returns an RxJava Observable
 * that emits the whole Retrofit Response, so a caller can check the HTTP status before unwrapping
 * the ResponseBean envelope. Every path starts with a slash, so it resolves against the host root
 * of the base URL, not against any path the base URL carries.
 */
package com.sydarex.trusteeshiplib;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @GET("/api/proxy/getAndroidConf")
    Observable<retrofit2.Response<ResponseBean<QQLoginConfigBean>>> getConfig();

    @GET("/api/trade/getAccountData")
    Observable<retrofit2.Response<ResponseBean<AccountDataBean>>> getAccountData(@Query("x") String x);

    @POST("/api/trade/updateAccountPass")
    Observable<retrofit2.Response<ResponseBean<String>>> updateAccount(@Query("x") String x, @Query("t") Integer t);

    @GET("/api/trade/getUserAccount")
    Observable<retrofit2.Response<ResponseBean<List<BusinessUserAccountBean>>>> getUserAccount(@Query("channelType") Integer type);

    @GET("/api/trade/getPrepareParam")
    Observable<retrofit2.Response<ResponseBean<PrepareParamBean>>> getPrepareParam(@Query("accountNo") String accountNo, @Query("type") Integer type);

    @POST("/api/proxy/request")
    Observable<retrofit2.Response<ResponseBean<ProxyResponseBean>>> getProxyRequest(@Body ProxyRequestBean body);

    /**
     * The raw ResponseBean type leaves the data payload untyped for Gson. Retrofit sends each
     * element of the String array as its own roleIds query parameter.
     */
    @POST("/api/trade/roleManage")
    Observable<retrofit2.Response<ResponseBean>> trusteeship(@Query("accountNo") String accountNo, @Query("roleIds") String[] roleIds);
}
