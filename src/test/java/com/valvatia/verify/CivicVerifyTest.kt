/*
 * Runs CivicVerify end to end as a host app would. Each test creates scope requests on its own
 * ScopeRequestServer and passes start a JWT whose subject is the request URL. It then idles the
 * main looper until the callback gives a result. verify records every instance so tearDown can
 * dispose them all before it stops the server. The asserts check the outcome and error code
 * together, plus the status updates the server received.
 */
package com.valvatia.verify

import android.preference.PreferenceManager
import android.provider.Settings
import com.valvatia.stubs.sip.ScopeRequestServer
import com.valvatia.testing.ScreenDriver
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Keys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** CivicVerify as a host app runs it, against the scope-request replacement server on loopback. */
@RunWith(RobolectricTestRunner::class)
class CivicVerifyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = ScopeRequestServer()
    /**
     * Field initialisers run once per test instance, so each test gets a fresh server, and baseUrl
     * lets a test build a request URL the server never created.
     */
    private val baseUrl = server.start(0)
    private val verifiers = mutableListOf<CivicVerify>()

    /**
     * The signing key is fixed test bytes; tests vary only the subject, which carries the scope
     * request URL.
     */
    private fun token(sub: String) =
        Jwts.builder().setSubject(sub).signWith(Keys.hmacShaKeyFor(ByteArray(32) { 7 })).compact()

    private fun verify(token: String): CivicVerifyResult {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        var result: CivicVerifyResult? = null
        CivicVerify(CivicVerifyConfig(app, CivicVerifyEnvironment.TEST)).also { verifiers += it }
            .start(token, object : VerifyResultCallback<CivicVerifyResult> {
                override fun complete(outcome: CivicVerifyResult) { result = outcome }
            })
        // waitFor idles the main looper between checks and fails the test if no result arrives
        // within 60 seconds.
        ScreenDriver.waitFor(60) { result != null }
        return result!!
    }

    /**
     * Pairs outcome with error code so one assertEquals checks both; the code is null when the
     * result has no error.
     */
    private fun error(token: String) = verify(token).let { it.outcome to it.error?.code }

    @After
    fun tearDown() {
        // Also covers instances that a failing assertion left running; instances the first test
        // disposed are disposed a second time here.
        verifiers.forEach { it.dispose() }
        server.stop()
    }

    @Test
    fun `start acknowledges the scope request and replies with the held credential, and a second start after dispose works`() {
        // The engine keeps its store in the app's preferences: the face SDK's configs and a held email credential
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("PLATFORM_externalServiceConfigs", """{"ZOOM_ENABLED":"true","FACE_AUTH_CONFIG":"{\"v9\":{\"url\":\"http://localhost:1/\"}}"}""")
            .putString("CREDENTIALS_credentials", """[{"id":"vc-1","identifier":"credential-cvc:Email-v3","issuer":"idv","type":["Credential"],"version":"1","claim":{}}]""")
            .commit()
        // Two rounds check that a start after dispose works again, with a fresh scope request on
        // the same server.
        repeat(2) {
            val url = server.create(SCOPE_REQUEST)
            // The uuid is the last path segment of the URL the server made, and the result's
            // requestIdentifier must equal it.
            val uuid = url.substringAfterLast('/')

            val result = verify(token(url))
            assertEquals(CivicVerifyResult.Result.SUCCESS to uuid, result.outcome to result.requestIdentifier)
            assertEquals(listOf("user-acknowledged"), server.getStatusUpdates(uuid))
            // Disposed inside the loop so that the second round starts after a dispose.
            verifiers.last().dispose()
        }
    }

    @Test
    fun `a payment request is unsupported, an unknown one a system error and a token that is no JWT invalid`() {
        // A payment component next to the identity one is what makes this request unsupported.
        val payment = server.create("""{"components":{"identity":{"request":{}},"payment":{}}}""")
        val failure = CivicVerifyResult.Result.FAILURE
        assertEquals(failure to CivicVerifyError.ErrorCode.UNSUPPORTED_REQUEST, error(token(payment)))
        // An unsupported request ends without the server receiving any status update for it.
        assertEquals(listOf<String>(), server.getStatusUpdates(payment.substringAfterLast('/')))

        // A valid token for a URL the server never created gives a system error, not an invalid
        // token.
        assertEquals(failure to CivicVerifyError.ErrorCode.SYSTEM_ERROR, error(token("${baseUrl}v3/scopeRequest/unknown")))
        // A string that cannot be parsed as a JWT gives INVALID_TOKEN.
        assertEquals(failure to CivicVerifyError.ErrorCode.INVALID_TOKEN, error("not-a-token"))
    }

    companion object {
        /**
         * Only an eventsURL channel is given, and the single credential item asks for the email
         * credential the first test stores.
         */
        private const val SCOPE_REQUEST = """{"components":{"identity":{"request":{"signature":"s","payload":{"id":"sr-1","authentication":false,
            "requesterInfo":{"requesterId":"r-1","app":{"id":"a","name":"Shop","logo":"","description":"","primaryColor":"","secondaryColor":""}},
            "channels":{"eventsURL":"http://127.0.0.1:1/events/sr-1"},
            "credentialItems":[{"identifier":"credential-cvc:Email-v3","constraints":{}}]}}}}}"""
    }
}
