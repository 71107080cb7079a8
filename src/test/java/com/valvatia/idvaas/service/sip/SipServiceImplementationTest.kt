/*
 * Checks SipServiceImplementation against an OkHttp MockWebServer. The Retrofit client points at
 * the server's root URL, a canned response is queued, and the request the client sent is read back
 * with takeRequest. The first test covers both directions of HeaderCache: the cached external ids
 * go out as headers, and the response's X-External-ID replaces the cached one. The second test
 * maps failures to error codes: an error body, a status with no body, and a server that no longer
 * listens.
 */
package com.valvatia.idvaas.service.sip

import com.valvatia.idvaas.shared.HeaderCache
import com.valvatia.idvaas.shared.error.InternalSDKError.ErrorCode
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class SipServiceImplementationTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each call builds a fresh client aimed at this test's server.
     */
    private fun service() = SipServiceImplementation(SipRetrofit.getSipRetrofit(server.url("/").toString()))

    @Test
    fun `scope request posts the dsr body and returns the identity request`() {
        // HeaderCache is shared static state, so the test sets both ids itself before the call.
        HeaderCache.externalId = "ext-1"
        HeaderCache.externalUserId = "user-1"
        server.enqueue(MockResponse().setHeader("X-External-ID", "ext-2")
            .setBody("""{"components":{"identity":{"request":{"payload":{"id":"sr-1"}}}}}"""))

        // The DOCUMENT_WITH_EVIDENCE request type builds one IdDocument item and a selfie evidence
        // channel, both checked below.
        val result = service().fetchScopeRequest(SipCredentials.getSipDsrRequest("app-1", "DOCUMENT_WITH_EVIDENCE"))

        // Only the identity request object is returned, serialised, out of the nested response.
        assertEquals("""{"payload":{"id":"sr-1"}}""", (result as Success).value)
        // The response header has already replaced the cached id once the call returns.
        assertEquals("ext-2", HeaderCache.externalId)
        val request = server.takeRequest()
        assertEquals("/v3/scopeRequest", request.path)
        assertEquals("ext-1", request.getHeader("X-External-ID"))
        assertEquals("user-1", request.getHeader("X-External-User-ID"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals("app-1", body.getJSONObject("app").getString("id"))
        val payload = body.getJSONObject("components").getJSONObject("identity").getJSONObject("request").getJSONObject("payload")
        val item = payload.getJSONArray("credentialItems").getJSONObject(0)
        assertEquals("credential-cvc:IdDocument-v1", item.getString("credential"))
        assertEquals("credential-cvc:IdDocument-v1", item.getString("identifier"))
        assertEquals("https://localhost/selfie", payload.getJSONObject("channels").getJSONObject("evidences").getJSONObject("selfie").getString("url"))
    }

    @Test
    fun `errors map from the error body, a missing body and a dead server`() {
        // The two queued responses are used in order by the next two calls.
        server.enqueue(MockResponse().setResponseCode(410).setBody("""{"statusCode":410,"message":"upgrade"}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        val request = SipCredentials.getSipDsrRequest("app-1", "PHONE")

        val gone = (service().fetchScopeRequest(request) as Fail).value
        // A 410 maps to LibraryVersionTooLow and keeps the message from the error body.
        assertEquals(ErrorCode.LibraryVersionTooLow to "upgrade", gone.errorCode to gone.message)
        // A 500 with no body maps to IntegrationError.
        assertEquals(ErrorCode.IntegrationError, (service().fetchScopeRequest(request) as Fail).value.errorCode)
        // The URL is kept before shutdown, so the new client targets a port nothing listens on,
        // which gives NetworkError.
        val url = server.url("/").toString()
        server.shutdown()
        assertEquals(ErrorCode.NetworkError, (SipServiceImplementation(SipRetrofit.getSipRetrofit(url)).fetchScopeRequest(request) as Fail).value.errorCode)
    }
}
