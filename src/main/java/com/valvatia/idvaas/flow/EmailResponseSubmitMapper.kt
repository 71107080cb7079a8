/*
 * Turns the validation process returned by a step submission into a pass or fail result. The flow
 * manager is updated with the process first. The step's UCA status then decides the outcome: only
 * ACCEPTED gives Success, and any other status gives an interactive-validation error.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwalletsdk.getUca
import com.valvatia.credentialwalletsdk.statusForUca
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

class EmailResponseSubmitMapper(
    private val manager: FlowManager,
    private val step: ValidationStepRequest
): (ValidationProcess) -> Result<Unit, InternalSDKError> {
    override fun invoke(it: ValidationProcess): Result<Unit, InternalSDKError> {
        // This runs before the status check, so the manager holds the new process even when the
        // submission is rejected.
        manager.updateValidationProcess(it)

        return if (it.statusForUca(step.name) == UCAStatus.ACCEPTED) {
            Success(Unit)
        } else {
            // The detail list is the UCA's own errors, or null when the process has no UCA for
            // this step.
            Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.INTERACTIVE_VALIDATION_ERROR,
                    message = "Error while trying to submit ${step.name.value}",
                    errorDetailList = it.getUca(step.name)?.errors
                )
            )
        }
    }
}
