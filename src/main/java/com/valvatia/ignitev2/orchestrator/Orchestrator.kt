/*
 * Runs one verification from a request token. start first stamps a new flow identifier and
 * initializes the module manager, then asks the SIP module for the request. A failure there is
 * returned with its own identifier; otherwise the request's dsr goes to the verification module.
 * The verification outcome, failed or successful, carries the fetched request's identifier, so a
 * caller can tie it back to that request.
 */
package com.valvatia.ignitev2.orchestrator

import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.modules.ModuleManager
import com.valvatia.ignitev2.orchestrator.modules.sip.SipModule
import com.valvatia.ignitev2.orchestrator.modules.storage.VerificationStore
import com.valvatia.ignitev2.orchestrator.modules.verification.InternalVerifyResult
import com.valvatia.ignitev2.orchestrator.modules.verification.VerificationModule
import com.valvatia.ignitev2.orchestrator.tools.flowidentifier.FlowIdentifierProvider
import com.valvatia.idvaas.di.LocalKoinComponent
import org.koin.core.component.inject
import java.util.UUID

class Orchestrator : LocalKoinComponent {
    /**
     * Resolved lazily through Koin on first use, which in start is the initialize call.
     */
    val modules: ModuleManager by inject()

    suspend fun start(requestToken: String): Result<InternalVerifyResult, InternalCivicVerifyError> {
        // A fresh identifier for each start call, written to shared state before any module runs,
        // replacing the one from any earlier run.
        FlowIdentifierProvider.identifier = "IGNT_${UUID.randomUUID()}"

        modules.initialize()

        when (val getRequestResult = getSipModule().getRequest(requestToken)) {
            is Fail -> return Fail(getRequestResult.value.copy(identifier = getRequestResult.value.identifier))
            is Success -> {
                // Rebuilds a failure with the request's identifier so the error can be matched to
                // the request, and copies the same identifier onto a success.
                return getVerificationModule()
                    .verify(getRequestResult.value.dsr)
                    .let { verifyResult ->
                        when (verifyResult) {
                            is Fail -> Fail(
                                InternalCivicVerifyError(
                                    code = verifyResult.value.code,
                                    message = verifyResult.value.message,
                                    identifier = getRequestResult.value.identifier,
                                ),
                            )

                            is Success -> Success(
                                verifyResult.value.copy(
                                    requestIdentifier = getRequestResult.value.identifier,
                                ),
                            )
                        }
                    }
            }
        }
    }
}

private fun Orchestrator.getSipModule(): SipModule = modules.sipModule

private fun Orchestrator.getVerificationModule(): VerificationModule = modules.verificationModule

private fun Orchestrator.getVerificationStore(): VerificationStore = modules.verificationStore
