/*
 * Decides, after validation, whether to show the error-processing flow and what result to pass on.
 * It reads the manager's validationProcess and returns Success at once when no failed screen is
 * needed. Otherwise it starts the error flow with a keyed map and turns the flow's outcome into a
 * result through ValidationProcessResultMapper.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcessStatus
import com.valvatia.credentialwalletsdk.createErrorList
import com.valvatia.credentialwalletsdk.getStatusAndManualStatus
import com.valvatia.credentialwalletsdk.shouldShowFailedScreen
import com.valvatia.credentialwalletsdk.statusForProcess
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

class InteractiveValidationErrorHandler(
    private val manager: FlowManager,
) : suspend (FlowControlData, Boolean) -> Result<FlowControlData, InternalSDKError> {

    override suspend fun invoke(data: FlowControlData, queued: Boolean): Result<FlowControlData, InternalSDKError> {
        // Without a validation process there is nothing to judge, so the call returns an
        // InternalError.
        val vp = manager.validationProcess ?: return Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "validationProcess is missing"
            )
        )

        // The queued flag goes to shouldShowFailedScreen, and that check decides whether the error
        // flow runs at all.
        if (!vp.shouldShowFailedScreen(queued)) return Success(data)

        val errorFlow = manager.flowProvider.errorProcessingFlow
        // When the process status is FAILED, its stored credential request info is removed before
        // the error flow starts.
        manager.validationProcess?.let {
            if (it.statusForProcess() == ValidationProcessStatus.FAILED) {
                manager.credentialWalletLogic.removeCredentialRequestInfo(manager.credentialRequestId ?: "")
            }
        }

        val map = mapOf<String, Any>(
            "emailKey" to data.email,
            "processingResultEnabledKey" to data.processingResultEnabled,
            "errorMapKey" to vp.createErrorList(),
            "validationProcessStatusKey" to vp.getStatusAndManualStatus()
        )

        return errorFlow.start(map)
            .mapSuccess(FlowControlDataPassthrough(data))
            .mapSuccessToResult(ValidationProcessResultMapper(manager, data))
    }
}
