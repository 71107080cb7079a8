/*
 * Submits the selfie image hashes as a validation step. It fetches evidence for the SHA-256,
 * builds a step request from both hashes and the manager's validation process, executes it under
 * the stored process id, and maps the outcome through the step update and flow-control providers.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

internal class SubmitSelfieImageValidation(
    private val flowManager: FlowManager,
    private val selfieMd5: String,
    private val flowControlData: FlowControlData
) : suspend (String) -> Result<FlowControlData, InternalSDKError>{

    override suspend fun invoke(sha256Hash: String): Result<FlowControlData, InternalSDKError> {
        // Runs before the process-id check, so evidence is fetched, with the bitmap fallback on
        // failure, even when the step later fails for a missing id.
        flowManager.credentialWalletLogic.fetchValidationEvidence(sha256Hash).suspendMapFailure(flowManager.SelfieImageBitmapFallback())
        val processId = flowManager.processId ?: return Fail(InternalSDKError(
            InternalSDKError.ErrorCode.InternalError,
            "Validation Process is missing",
            InternalSDKError.VerificationStep.SELFIE_IMAGE))
        val selfieImageStepRequest = SelfieImageStepRequest(
            selfieMd5,
            sha256Hash,
            flowManager.validationProcess
        )
        val validationStep: ValidationStep = selfieImageStepRequest.toValidationStep()
        return flowManager.credentialWalletLogic.executeValidationStep(processId, validationStep).mapSuccess(
            flowManager.SelfieImageUpdateValidationStep()
        ).mapSuccess(FlowManager.SelfieImageFlowControlProvider(flowControlData))
    }
}
