package com.valvatia.ignitev2.orchestrator.modules.sip

import android.util.Base64
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.InternalCivicVerifyError
import com.valvatia.ignitev2.orchestrator.modules.VerifyRequestStatus
import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipModuleServiceImplementation
import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipModuleServiceProvider
import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipRetrofit
import com.valvatia.stubs.sip.ScopeRequestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SIP step of CivicVerify, against the scope-request replacement server on loopback. */
@RunWith(RobolectricTestRunner::class)
class SipModuleImplementationTest {
    private val server = ScopeRequestServer()
    private val baseUrl = server.start(0)

    private fun token(sub: String) =
        "e30." + Base64.encodeToString("""{"sub":"$sub"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".sig"

    private fun module() = SipModuleImplementation(object : SipModuleServiceProvider {
        override val sipModuleService = SipModuleServiceImplementation(SipRetrofit.getSipRetrofit(baseUrl))
    })

    private fun failure(token: String) = (module().getRequest(token) as Fail).value.code

    @After
    fun stop() = server.stop()

    @Test
    fun `fetches the scope request named by the token and acknowledges one awaiting the user`() {
        val url = server.create("""{"components":{"identity":{"request":{"scope":"email"}}}}""")
        val uuid = url.substringAfterLast('/')

        val request = (module().getRequest(token(url)) as Success).value

        assertEquals(VerifyRequestStatus.ACKNOWLEDGED, request.status)
        assertEquals(uuid, request.identifier)
        assertEquals("""{"scope":"email"}""", request.dsr)
        assertEquals(listOf("user-acknowledged"), server.getStatusUpdates(uuid))
    }

    @Test
    fun `a payment request is unsupported, an unknown one a system error and a malformed token invalid`() {
        val payment = server.create("""{"components":{"identity":{"request":{}},"payment":{}}}""")
        assertEquals(InternalCivicVerifyError.ErrorCode.UNSUPPORTED_REQUEST, failure(token(payment)))
        assertEquals(listOf<String>(), server.getStatusUpdates(payment.substringAfterLast('/')))

        assertEquals(InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR, failure(token("${baseUrl}v3/scopeRequest/unknown")))
        assertEquals(InternalCivicVerifyError.ErrorCode.INVALID_TOKEN, failure("not-a-token"))
    }
}
