/*
 * Builds a Retrofit instance for a base URL on an OkHttp client from getOkHttpClientBuilder,
 * optionally adding client TLS certificates. getBuilder sets up the client, the coroutine adapter
 * and the converters; getRetrofit only calls build, so each call creates a new OkHttp client.
 */
package com.valvatia.idvaas.service

import com.valvatia.idvaas.shared.util.getOkHttpClientBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.tls.HandshakeCertificates
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

fun getBuilder(url: String, clientCertificates: HandshakeCertificates?): Retrofit.Builder {
    val builder = Retrofit.Builder()
        .baseUrl(url)

    val httpClient = getOkHttpClientBuilder()
    val loggingInterceptor = HttpLoggingInterceptor()
    // Level NONE makes the interceptor log nothing, so raise it to see traffic.
    loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
    httpClient.addInterceptor(loggingInterceptor)

    // With null certificates, the builder keeps its own TLS settings.
    clientCertificates?.let {
            httpClient.sslSocketFactory(it.sslSocketFactory(), it.trustManager)
    }

    return builder
        .client(httpClient.build())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
}

fun getRetrofit(url: String, clientCertificates: HandshakeCertificates?): Retrofit =
    getBuilder(url, clientCertificates).build()
