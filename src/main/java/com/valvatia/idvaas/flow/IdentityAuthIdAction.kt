/*
 * Sends an identity auth ID as a validation step for the manager's current process, stores the
 * returned process on the manager, then yields the flow data given at construction.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

internal class IdentityAuthIdAction(private val manager: FlowManager, private val flowControlData: FlowControlData) :
    suspend (String) -> Result<FlowControlData, InternalSDKError> {
    override suspend fun invoke(identityAuthId: String): Result<FlowControlData, InternalSDKError> {
        // Without a process ID there is no process to add the step to, so the call returns an
        // internal error tagged with the identity auth ID step.
        return manager.processId?.let {
            IdentityAuthIdRequest(identityAuthId).let { request ->
                manager.credentialWalletLogic.executeValidationStep(
                    it,
                    request.toValidationStep()
                ).mapSuccess(ValidationProcessUpdater(manager)).mapSuccess(IdentityAuthIdResultMapper(flowControlData))
            }
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "validationIdentifier is missing",
                InternalSDKError.VerificationStep.IDENTITY_AUTH_ID
            )
        )
    }
}
