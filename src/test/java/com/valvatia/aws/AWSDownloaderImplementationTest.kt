/*
 * Checks downloadWithRetries against a mock server. A failed response is retried, a successful
 * body comes back as Base64, and three failed responses end in a NetworkError after exactly three
 * requests.
 */
package com.valvatia.aws

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AWSDownloaderImplementationTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun `one failure then success gives the base64 of the body`() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("ABC"))

        // One 500 and then the body "ABC" yield "QUJD", which is its Base64 form, after two
        // requests.
        assertEquals(Success<String, InternalSDKError>("QUJD"), AWSDownloaderImplementation().downloadWithRetries(server.url("/image").toString()))
        assertEquals(2, server.requestCount)
    }

    @Test
    fun `three failures give a network error`() = runBlocking {
        // Three 503s are queued, one per attempt. A requestCount of three shows that no fourth
        // attempt was made.
        repeat(3) { server.enqueue(MockResponse().setResponseCode(503)) }

        val result = AWSDownloaderImplementation().downloadWithRetries(server.url("/image").toString())

        assertEquals(InternalSDKError.ErrorCode.NetworkError, (result as Fail).value.errorCode)
        assertEquals(3, server.requestCount)
    }
}
