/*
 * Turns the validation process returned after a verification-code submission into success or a
 * categorised failure, after first recording the process on the flow manager. It holds both the
 * submitted verification step and the contact UCA name, and checks them in a fixed order.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessStatus
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.credentialwalletsdk.getUca
import com.valvatia.credentialwalletsdk.statusForProcess
import com.valvatia.credentialwalletsdk.statusForUca
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.error.InternalSDKError.ErrorCode
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

internal class VerificationResultMapper(
    private val manager: FlowManager,
    private val step: VerificationStepRequest,
    private val ucaName: UCAName
) : (ValidationProcess) -> Result<Unit, InternalSDKError> {
    override fun invoke(it: ValidationProcess): Result<Unit, InternalSDKError> {
        // This is recorded before any check, so the manager holds the latest process even when the
        // result is a failure.
        manager.updateValidationProcess(it)
        // The order matters: a failed process wins over an invalid contact UCA, which in turn wins
        // over an accepted step.
        return when {
            it.statusForProcess() == ValidationProcessStatus.FAILED -> {
                val uca = it.getUca(step.name)
                Fail(
                    InternalSDKError(
                        ErrorCode.EXCEEDED_VERIFICATION_ATTEMPTS,
                        "Exceeded allowed attempts submitting verification code",
                        errorDetailList = uca?.errors
                    )
                )
            }
            // This checks the contact UCA, for example PhoneNumber, rather than the verification
            // step, and the attached errors come from that UCA.
            it.statusForUca(ucaName) == UCAStatus.INVALID -> {
                val uca = it.getUca(ucaName)
                Fail(
                    InternalSDKError(
                        ErrorCode.VERIFICATION_CODE_EXPIRED,
                        "Verification code has expired",
                        errorDetailList = uca?.errors
                    )
                )
            }
            // Only an accepted verification step succeeds; any other status falls through to the
            // generic error.
            it.statusForUca(step.name) == UCAStatus.ACCEPTED -> Success(Unit)
            else -> {
                val uca = it.getUca(step.name)
                Fail(
                    InternalSDKError(
                        ErrorCode.INTERACTIVE_VALIDATION_ERROR,
                        "Error while trying to submit ${step.name.value}",
                        errorDetailList = uca?.errors
                    )
                )
            }
        }
    }
}
