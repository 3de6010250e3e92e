/*
 * Builds the app's HTTP stack. One OkHttpClient setup logs request and response bodies and adds a
 * token header to each request. Four Retrofit instances use that setup and differ only in base
 * host. Each creates a typed API service that parses JSON with Gson and returns RxJava2 types.
 * Each service property is lazy and synchronized, so it is created once, whereas the client and
 * Retrofit getters build new objects on every read.
 */
package com.jaltelio.company_client.utils

import com.jaltelio.company_client.data.ApiHelper
import com.jaltelio.company_client.data.ApiOrderHelper
import com.jaltelio.company_client.data.ApiVideoHelper
import com.jaltelio.company_client.data.DataServer
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {

    /**
     * Uses the same ApiHelper interface as apiHelper, bound to the advice host. It can be declared
     * before retrofitAdvice because the lazy block only runs on first access.
     */
    val apiHelperAdvice: ApiHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        retrofitAdvice.create(ApiHelper::class.java)
    }

    //日志拦截器
    private val httpClient: OkHttpClient
        get() {
            // This is a getter, so every read builds a new client with its own interceptors and
            // connection pool.
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            // The token value is masked in the logs. The logging interceptor is added first, so it
            // runs first and logs each request as it was before the token header was attached.
            interceptor.redactHeader("token")
            return OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(interceptor)
                .addInterceptor(addHeaderInterceptor())
                .build()
        }

    /**
     * 全局动态添加token
     */
    private fun addHeaderInterceptor(): Interceptor {
        // DataServer.mUserToken is read on every request rather than when the client is built, so
        // a later token change reaches later calls. header() replaces any token header the call
        // already set.
        return Interceptor { chain ->
            val request = chain.request()
                .newBuilder()
                .header("token", DataServer.mUserToken)

            return@Interceptor chain.proceed(request.build())
        }

    }

    /**
     * Every read returns a new Retrofit and client; only the lazy services below keep their
     * result.
     */
    internal val retrofit: Retrofit
        get() = Retrofit.Builder()
            .baseUrl("https://app.service.example/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    internal val retrofitVideo: Retrofit
        get() = Retrofit.Builder()
            .baseUrl("https://video.service.example/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()


    internal val retrofitOrder: Retrofit
        get() = Retrofit.Builder()
            .baseUrl("https://order.service.example/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    internal val retrofitAdvice: Retrofit
        get() = Retrofit.Builder()
            .baseUrl("https://advice.service.example/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    val apiHelper: ApiHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        retrofit.create(ApiHelper::class.java)
    }

    val apiVideoHelper: ApiVideoHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        retrofitVideo.create(ApiVideoHelper::class.java)
    }

    val apiOrderHelper: ApiOrderHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        retrofitOrder.create(ApiOrderHelper::class.java)
    }
}
