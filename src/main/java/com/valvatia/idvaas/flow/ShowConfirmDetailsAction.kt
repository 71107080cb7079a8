package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

/**
 * The confirm flow's result value is never passed on; a successful start returns the incoming flow
 * data.
 */
internal class ShowConfirmDetailsAction(private val manager: FlowManager) :
    suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
    override suspend fun invoke(function: FlowControlData): Result<FlowControlData, InternalSDKError> {
        // Without a validation process the confirm flow starts with an empty input map instead of
        // failing.
        return manager.flowProvider.confirmFlow.start(manager.validationProcess?.getConfirmDetailsFlowInput() ?: emptyMap()).mapSuccess {
            function
        }
    }
}
