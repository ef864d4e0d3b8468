/*
 * Retrofit endpoints that take the URL per call and return the raw Response so status codes stay
 * visible; post sends its map as query parameters.
 */
package com.sydarex.trusteeshiplib

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ProxyApiService {

    @GET
    fun get(@Url url: String): Observable<Response<String>>


    @POST
    fun post(@Url url: String, @QueryMap map: Map<String, String>): Observable<Response<String>>

}
