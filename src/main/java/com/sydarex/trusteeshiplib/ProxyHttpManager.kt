/*
 * Sends proxied HTTP calls through one shared OkHttp client and Retrofit service, with headers and
 * cookies that callers supply at run time. Before each call, every entry in headerMapRequest is
 * added as a header, and cookies are built from cookieMapRequest. After each response, its headers
 * and cookies replace the contents of headerMapResponse and cookieMapResponse. Callers fill the
 * request maps first and read the response maps once a call finishes. All four maps live on the
 * single instance that getInstance returns.
 */
package com.sydarex.trusteeshiplib

import java.net.Proxy
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ProxyHttpManager {


    /**
     * Filled only from received cookies, keyed by cookie name, and replaced as a whole each time a
     * response hands cookies to the jar.
     */
    val cookieMapResponse = ConcurrentHashMap<String,String>()
    /**
     * Read on every request by the cookie jar, so callers must fill it before starting a call.
     */
    val cookieMapRequest = ConcurrentHashMap<String,String>()
    val headerMapResponse = ConcurrentHashMap<String,String>() // 下标全部小写
    /**
     * Every entry is appended to each outgoing request by headerInterceptor.
     */
    val headerMapRequest = ConcurrentHashMap<String,String>()

    companion object {
        // The synchronized lazy delegate builds the one shared instance, and with it the client,
        // on the first getInstance call.
        @get:JvmName("lazyInstance") private val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ProxyHttpManager()
        }
        fun getInstance() = instance
    }

    private val headerInterceptor = object : Interceptor{
        override fun intercept(chain: Interceptor.Chain): Response {
            val newRequest = chain.request().newBuilder()
            // addHeader appends, so a name the call already sets keeps its own value and gains a
            // second one.
            headerMapRequest.forEach {
                newRequest.addHeader(it.key,it.value)
            }
            val response = chain.proceed(newRequest.build())
            // Cleared first so the map holds only this response's headers; when calls overlap,
            // whichever finishes last decides the contents.
            headerMapResponse.clear()
            headers2Map(response.headers(),headerMapResponse)

            return response
        }
    }

    private var mRetrofit: Retrofit? = null

    init {
        val httpClientBuilder = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(45L, TimeUnit.SECONDS)
                .writeTimeout(55L, TimeUnit.SECONDS)
                .cookieJar(object : CookieJar {
                    override fun saveFromResponse(url: HttpUrl, cookies: MutableList<Cookie>) {
                        cookieMapResponse.clear()
                        cookies.forEach {
                            cookieMapResponse[it.name()] = it.value()
                        }
                    }
                    // Builds cookies bound to the request's host from cookieMapRequest and ignores
                    // the URL path; an empty map yields an empty list, so no cookies are sent.
                    override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
                        val cookies = ArrayList<Cookie>()
                        cookieMapRequest.forEach {
                            cookies.add(Cookie.Builder()
                                    .domain(url.host())
                                    .name(it.key)
                                    .value(it.value)
                                    .build())
                        }
                        return cookies
                    }
                })
        // Connects directly and ignores any system proxy settings.
        httpClientBuilder.proxy(Proxy.NO_PROXY)
        httpClientBuilder.addInterceptor(headerInterceptor)
        val client = httpClientBuilder.build()
        // Scalars is registered before Gson, so String bodies stay raw text and are not parsed as
        // JSON.
        mRetrofit = Retrofit.Builder()
                .client(client)
                .baseUrl("https://api-game.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * Names are lowercased, so lookups must use lowercase keys; with repeated names, such as two
     * Set-Cookie lines, the last value overwrites the earlier ones.
     */
    fun headers2Map(headers: Headers, map: ConcurrentHashMap<String, String>){
        for (index in 0 until headers.size()){
            val name = headers.name(index).lowercase(Locale.US)
            map[name] = headers.value(index)
        }
    }

    val proxyService by lazy {
        // mRetrofit is assigned in init, so the !! holds once construction has finished.
        mRetrofit!!.create(ProxyApiService::class.java)
    }
}
