package pribeZo

import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import com.valvatia.idvaas.shared.HeaderCache
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EnrollmentProcessorTest {
    private val server = MockWebServer()
    private val events = LinkedBlockingQueue<String>()
    private val sessionTokenError = CountDownLatch(1)

    private val scanCallback = object : FaceTecFaceScanResultCallback {
        override fun proceedToNextStep(scanResultBlob: String): Boolean = events.add("next:$scanResultBlob")
        override fun succeed() { events.add("succeed") }
        override fun retry() { events.add("retry") }
        override fun cancel() { events.add("cancel") }
        override fun uploadMessageOverride(message: String) {}
        override fun uploadProgress(progress: Float) {}
    }

    @Before
    fun setUp() {
        FacetecConfig.BaseURL = server.url("/api").toString()
        FacetecConfig.DeviceKeyIdentifier = "device-key"
        FacetecConfig.externalDatabaseRefID = "ref-1"
        HeaderCache.externalUserId = "user-1"
        // A session-token reply without a token: the processor reports it and launches no session.
        server.enqueue(MockResponse().setBody("{}"))
    }

    @After
    fun tearDown() = server.shutdown()

    private fun processor() = EnrollmentProcessor(
        RuntimeEnvironment.getApplication(),
        object : IdentityAuthTokenCallback {
            override fun updateIdentityAuthToken(identityAuthToken: String) { events.add("token:$identityAuthToken") }
        },
        { sessionTokenError.countDown() },
        object : FacetecErrorLogCallback {
            override fun logError(message: String) { events.add("log") }
        }
    ).also {
        assertTrue(sessionTokenError.await(5, TimeUnit.SECONDS))
        val tokenRequest = server.takeRequest()
        assertEquals("/api/session-token" to "user-1", tokenRequest.path to tokenRequest.getHeader("X-External-User-ID"))
    }

    private fun scan(processor: EnrollmentProcessor, status: FaceTecSessionStatus = FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) =
        processor.processSessionWhileFaceTecSDKWaits(FaceTecSessionResult(status, "face", arrayOf("audit"), arrayOf("low"), "s-1"), scanCallback)

    private fun next() = events.poll(5, TimeUnit.SECONDS)

    @Test
    fun `a scanned face is posted for enrollment and the reply's token and blob are handed on`() {
        server.enqueue(MockResponse().setBody("""{"success":true,"scanResultBlob":"blob","identityAuthToken":"token-1"}"""))

        scan(processor())

        assertEquals("token:token-1", next())
        assertEquals("next:blob", next())
        val post = server.takeRequest()
        assertEquals("/api/enrollment-3d", post.path)
        assertEquals("device-key", post.getHeader("X-Device-Key"))
        val body = JSONObject(post.body.readUtf8())
        assertEquals(listOf("face", "audit", "low", "ref-1"), listOf("faceScan", "auditTrailImage", "lowQualityAuditTrailImage", "externalDatabaseRefID").map(body::getString))
    }

    @Test
    fun `a failed face check retries, an unreadable reply cancels, an unfinished session posts nothing`() {
        server.enqueue(MockResponse().setBody("""{"success":false,"scanResultBlob":"blob"}"""))
        server.enqueue(MockResponse().setBody("not json"))
        val processor = processor()

        scan(processor)
        assertEquals("retry", next())
        scan(processor)
        assertEquals(listOf("log", "cancel"), listOf(next(), next()))
        scan(processor, FaceTecSessionStatus.USER_CANCELLED)
        assertEquals("cancel", next())
        assertEquals(3, server.requestCount)
        assertNull(events.poll())
    }
}
