/*
 * Declares the Retrofit endpoint that posts a scope request body with external ID headers. It also
 * builds a client for a base URL with optional TLS certificates.
 */
package com.valvatia.idvaas.service.sip

import com.valvatia.idvaas.service.getRetrofit

import okhttp3.tls.HandshakeCertificates

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface SipRetrofit {
    @Headers(
        "Cache-Control: no-cache",
        "Content-Type: application/json"
    )
    @POST("v3/scopeRequest")
    fun getScopeRequest(
        @Header("X-External-ID") externalId: String,
        @Header("X-External-User-ID") externalUserId: String,
        @Body fetchDsrRequest: FetchDsrRequest
    ): Call<FetchScopeRequestResponse>

    companion object {
        // Shared across calls: each getSipRetrofit call replaces it, and reading it before the
        // first call throws UninitializedPropertyAccessException.
        lateinit var retrofit: Retrofit

        fun getSipRetrofit(
            url: String,
            clientCertificates: HandshakeCertificates? = null
        ): SipRetrofit {
            retrofit = getRetrofit(url, clientCertificates)
            return retrofit.create(SipRetrofit::class.java)
        }
    }
}
