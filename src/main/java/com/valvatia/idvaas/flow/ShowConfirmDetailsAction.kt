package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

/**
 * The details the user confirmed or corrected are applied to the incoming flow data, which is
 * returned.
 */
internal class ShowConfirmDetailsAction(private val manager: FlowManager) :
    suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
    override suspend fun invoke(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> {
        // Without a validation process the confirm flow starts with an empty input map instead of
        // failing.
        return manager.flowProvider.confirmFlow.start(manager.validationProcess?.getConfirmDetailsFlowInput() ?: emptyMap()).mapSuccess(
            ConfirmedDetailsApplier(flowControlData)
        )
    }
}
