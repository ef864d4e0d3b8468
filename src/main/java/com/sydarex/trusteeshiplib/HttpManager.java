/*
 * Process-wide holder of a single Retrofit instance, built over OkHttp with fixed timeouts, a
 * token header on every request, and a logging interceptor. getInstance creates it lazily with
 * double-checked locking on a volatile field, and callers build ApiService from getmRetrofit().
 * baseUrl is read only when the instance is built, so it must be set before the first getInstance
 * call.
 */
package com.sydarex.trusteeshiplib;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpManager {

    private volatile static HttpManager instance= null;

    private Retrofit mRetrofit;

    public static String baseUrl = "https://api.example";

    public static HttpManager getInstance(){
        if (instance==null){
            synchronized (HttpManager.class){
                if (instance==null){
                    instance=new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * The token is read when each request is sent, not when the client is built, so a token set
     * later is picked up. addHeader appends rather than replaces. A null token makes OkHttp reject
     * the header and the request fail.
     */
    private Interceptor headerInterceptor = chain -> {
        Request request = chain.request();

        request = request.newBuilder()
                .addHeader("token", TrusteeshipManager.Companion.getInstance().getToken())
                .build();

        return chain.proceed(request);
    };

    public HttpManager(){
        if(mRetrofit==null){
            OkHttpClient.Builder builder=new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)//错误重连
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(45,TimeUnit.SECONDS)
                    .writeTimeout(55,TimeUnit.SECONDS)
                    .addInterceptor(headerInterceptor);
            // Interceptors run in the order they are added, so the logger sees each request after
            // the token header has been attached.
            builder.addInterceptor(new HttpLoggingInterceptor());
            OkHttpClient okHttpClient=builder.build();

            // The Scalars converter is consulted first and claims only plain String and primitive
            // types. Every other type, including each ResponseBean, falls through to Gson.
            mRetrofit=new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
    }

    public Retrofit getmRetrofit(){
        return mRetrofit;
    }

    /**
     * Builds a TLS socket factory using the platform's default key managers. Returns null if the
     * TLS context cannot be obtained or initialised.
     */
    public static SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory sSLSocketFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers verify the server certificate chain
            sc.init(null, null,
                    new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return sSLSocketFactory;
    }

    public static class TrustAllCerts implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
