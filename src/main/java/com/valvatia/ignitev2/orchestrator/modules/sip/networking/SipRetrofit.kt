/*
 * Declares the Retrofit endpoints for fetching and acknowledging scope requests and builds the
 * client, keeping the Retrofit instance in a companion field for error-body decoding.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip.networking

import com.valvatia.ignitev2.orchestrator.modules.sip.models.AcknowledgeRequest
import okhttp3.tls.HandshakeCertificates
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Url

interface SipRetrofit {

    @GET
    @Headers("Cache-Control: no-cache", "Content-Type:application/json")
    fun getScopeRequest (
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Header("X-Civic-FlowId") flowId: String
    ): Call<String>

    @PUT
    @Headers("Cache-Control: no-cache", "Content-Type:application/json")
    fun acknowledgeScopeRequest (
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Header("X-Civic-FlowId") flowId: String,
        @Body acknowledgeRequest: AcknowledgeRequest
    ): Call<String>

    companion object {
        // Set by getSipRetrofit; reading it earlier throws, and each later call replaces it, so
        // error decoding uses the most recently built client.
        lateinit var retrofit: Retrofit

        fun getSipRetrofit (
            url: String,
            clientCertificates: HandshakeCertificates? = null
        ): SipRetrofit {
            retrofit = com.valvatia.idvaas.service.getRetrofit(url, clientCertificates)
            return retrofit.create(SipRetrofit::class.java)
        }
    }
}
