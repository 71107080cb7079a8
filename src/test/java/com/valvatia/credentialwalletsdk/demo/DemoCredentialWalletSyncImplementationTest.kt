/*
 * Drives the demo credential wallet directly, with no network, to check how each demo mode and the
 * fixed demo inputs set each UCA's status. Each test builds a wallet and first calls
 * initializeInteractiveValidation, because later steps act on the process it creates. It then
 * sends ValidationSteps and reads statuses from the returned process's ucasList. Results are
 * unwrapped by a cast to Success, so an unexpected failure surfaces as a ClassCastException rather
 * than an assertion message.
 */
package com.valvatia.credentialwalletsdk.demo

import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.CWDemoMode
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DemoCredentialWalletSyncImplementationTest {
    // an empty document-vendor token: no outbound call, no delays
    private fun wallet(mode: CWDemoMode) = DemoCredentialWalletSyncImplementation(mode, "", "", "key", "encryptionKey")

    private fun <T> Result<T, InternalSDKError>.value() = (this as Success).value

    /**
     * first throws NoSuchElementException when the process has no UCA of that name, so a missing
     * UCA fails the test outright.
     */
    private fun ValidationProcess.status(name: UCAName) = state.ucasList.first { it.name == name.value }.status

    /**
     * Each string becomes one property value named after the UCA itself; the step's two other
     * fields are null. Tests pass codes in pieces to check that the demo joins them.
     */
    private fun step(name: UCAName, vararg values: String) =
        ValidationStep(name.value, null, values.map { ValidationStepPropertyValue(name.value, it) }, null)

    @Test
    fun `document mode starts awaiting the document, with the liveness keys added`() = runBlocking {
        val process = wallet(CWDemoMode.DOCUMENT).initializeInteractiveValidation("").value().process

        assertEquals(UCAStatus.AWAITING_USER_INPUT, process.status(UCAName.Document))
        val liveness = process.state.ucasList.first { it.name == UCAName.Liveness.value }
        assertEquals("key", liveness.parameters!!.first { it.name == "secrets.key" }.value)
    }

    @Test
    fun `verification code 11111 is accepted and promotes the phone number, another code is invalid`() = runBlocking {
        val demo = wallet(CWDemoMode.EVERYTHING)
        demo.initializeInteractiveValidation("")

        // A code other than the accepted one marks the verification INVALID. The same process can
        // then take another attempt.
        val rejected = demo.executeValidationStep("", step(UCAName.PhoneVerification, "22222")).value()
        assertEquals(UCAStatus.INVALID, rejected.status(UCAName.PhoneVerification))

        // The values join as "111" + "11" = "11111", the accepted code. Accepting it also sets
        // PhoneNumber to ACCEPTED.
        val accepted = demo.executeValidationStep("", step(UCAName.PhoneVerification, "111", "11")).value()
        assertEquals(UCAStatus.ACCEPTED, accepted.status(UCAName.PhoneVerification))
        assertEquals(UCAStatus.ACCEPTED, accepted.status(UCAName.PhoneNumber))
    }

    @Test
    fun `ssn 555555555 is invalid, another is accepted`() = runBlocking {
        val demo = wallet(CWDemoMode.EVERYTHING)
        demo.initializeInteractiveValidation("")

        // "555" + "55" + "5555" joins to 555555555, which the demo rejects. "123" + "45" + "6789"
        // gives 123456789, which it accepts.
        assertEquals(UCAStatus.INVALID, demo.executeValidationStep("", step(UCAName.SocialSecurityNumber, "555", "55", "5555")).value().status(UCAName.SocialSecurityNumber))
        assertEquals(UCAStatus.ACCEPTED, demo.executeValidationStep("", step(UCAName.SocialSecurityNumber, "123", "45", "6789")).value().status(UCAName.SocialSecurityNumber))
    }

    @Test
    fun `network error then success fails once with a retryable error`() = runBlocking {
        // State carries across calls on one instance: the first initialize fails and the next
        // succeeds. The same wallet must therefore be reused.
        val demo = wallet(CWDemoMode.NETWORK_ERROR_THEN_SUCCESS)

        val first = demo.initializeInteractiveValidation("")
        assertEquals(InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR, (first as Fail).value.errorCode)
        assertTrue(demo.initializeInteractiveValidation("") is Success)
    }

    @Test
    fun `a document step adds the confirm details, and a changed date of birth goes to manual review`() = runBlocking {
        val demo = wallet(CWDemoMode.DOCUMENT)
        demo.initializeInteractiveValidation("")

        // A document step with the value "done" accepts the document. It adds the confirm-details
        // UCAs, each waiting for input.
        val afterDocument = demo.executeValidationStep("", step(UCAName.Document, "done")).value()
        assertEquals(UCAStatus.ACCEPTED, afterDocument.status(UCAName.Document))
        assertEquals(UCAStatus.AWAITING_USER_INPUT, afterDocument.status(UCAName.DocumentDateOfBirth))

        // The property is named cvc:Type:year, not after the UCA. A changed year moves both date
        // of birth and legal name to VALIDATING.
        val dob = ValidationStep(UCAName.DocumentDateOfBirth.value, null, listOf(ValidationStepPropertyValue("cvc:Type:year", "1991")), null)
        val reviewed = demo.executeValidationStep("", dob).value()
        assertEquals(UCAStatus.VALIDATING, reviewed.status(UCAName.DocumentDateOfBirth))
        assertEquals(UCAStatus.VALIDATING, reviewed.status(UCAName.DocumentLegalName))
    }
}
