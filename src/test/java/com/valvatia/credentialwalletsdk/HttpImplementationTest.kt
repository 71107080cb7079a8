/*
 * Tests the HTTP client against a local MockWebServer through httpRequest, which blocks until one
 * callback fires and returns what it got. Each test queues a response, or points at a closed port,
 * then runs one request. It then reads what the server recorded and what the callbacks received.
 * HeaderCache.externalId is global state: the first test sets it and the response overwrites it,
 * so tearDown clears it to keep tests independent.
 */
package com.valvatia.credentialwalletsdk

import com.valvatia.credentialwallet.interfaces.RequestMethod
import com.valvatia.idvaas.shared.HeaderCache
import com.valvatia.idvaas.shared.TestContextProvider
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Runs HttpImplementation.request (GET without a body, POST with one) and returns the map given to onSuccess (first) or onError (second). */
fun httpRequest(url: String, headers: HashMap<String, String>, body: String): Pair<HashMap<String, Any>?, HashMap<String, Any>?> {
    // Written on the callback thread and read after the latch, which makes the writes visible. If
    // neither callback fires, both stay null.
    var success: HashMap<String, Any>? = null
    var error: HashMap<String, Any>? = null
    val done = CountDownLatch(1)
    // CertificatePinner.DEFAULT pins nothing, so plain http to the local server works. The empty
    // lambda ignores the request's other callback. Only the error and success lambdas count the
    // latch down.
    HttpImplementation(RuntimeEnvironment.getApplication(), false, CertificatePinner.DEFAULT, TestContextProvider())
        .request(url, if (body.isEmpty()) RequestMethod.GET else RequestMethod.POST, headers, hashMapOf(), body, {}, { error = it; done.countDown() }, { success = it; done.countDown() })
    // Waits at most 20 seconds. On timeout it returns whatever was set, so a hung request shows up
    // as failed assertions rather than a hang.
    done.await(20, TimeUnit.SECONDS)
    return success to error
}

@RunWith(RobolectricTestRunner::class)
class HttpImplementationTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own server with an empty
     * queue.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        // Clears the external id that the first test stores, so it does not leak into later
        // requests.
        HeaderCache.externalId = ""
    }

    @Test
    fun `a binary body is sent decoded with the tracking headers, and a returned external id is kept`() {
        HeaderCache.externalId = "external-1"
        server.enqueue(MockResponse().setResponseCode(201).setHeader("X-External-ID", "external-2").setHeader("Content-Type", "application/json").setBody("{\"ok\":true}"))

        // The binary/octet-stream content type makes the client treat the base64Encoded data URL
        // as bytes. The part after "base64," is decoded and sent raw, which the body assertion
        // checks.
        val (success, error) = httpRequest(
            server.url("/upload").toString(),
            hashMapOf("Content-Type" to "binary/octet-stream"),
            "{\"base64Encoded\":\"data:image/png;base64,QUJD\"}"
        )

        val recorded = server.takeRequest()
        assertEquals("ABC", recorded.body.readUtf8())
        assertEquals("external-1", recorded.getHeader("X-External-ID"))
        // The flow id is whatever HeaderCache.flowId holds when the test runs, so the test
        // compares against it rather than a fixed value.
        assertEquals(HeaderCache.flowId, recorded.getHeader(HeaderCache.FLOW_ID_KEY))
        assertNull(error)
        // The success map holds the status as an Int, the response Content-Type and the body text.
        assertEquals(mapOf("statusCode" to 201, "contentType" to "application/json", "body" to "{\"ok\":true}"), success)
        assertEquals("external-2", HeaderCache.externalId)
    }

    @Test
    fun `a json body is sent unescaped and a 4xx answer goes to onError`() {
        server.enqueue(MockResponse().setResponseCode(404))

        // The JSON string value holds escaped JSON. The client sends it with that string turned
        // into a nested object.
        val (success, error) = httpRequest(server.url("/").toString(), hashMapOf(), "{\"a\":\"{\\\"b\\\":1}\"}")

        assertEquals("{\"a\":{\"b\":1}}", server.takeRequest().body.readUtf8())
        assertNull(success)
        assertEquals(404, error!!["statusCode"])
        // With no response body, the error map's body is the text "null".
        assertEquals("null", error["body"])
    }

    @Test
    fun `a refused connection gives the no-network error map`() {
        // Binds an ephemeral port and closes it at once, so a connection to it is refused.
        val port = ServerSocket(0).use { it.localPort }

        // An empty body makes the helper use GET.
        val (success, error) = httpRequest("http://127.0.0.1:$port/", hashMapOf(), "")

        assertNull(success)
        assertEquals("NO_NETWORK_CONNECTION_ERROR", error!!["type"])
        assertTrue(error.containsKey("error") && error.containsKey("connection"))
    }
}
