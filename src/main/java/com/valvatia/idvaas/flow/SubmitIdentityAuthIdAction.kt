/*
 * Reads the identity auth ID from data storage and, when that read succeeds, hands it to
 * IdentityAuthIdAction, which submits it and returns the given flow data.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class SubmitIdentityAuthIdAction(private val manager: FlowManager) :
    suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
    override suspend fun invoke(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> {
        return manager.dataStorageInterface.getWithStorageKey(
            StorageKey.IDENTITY_AUTH_ID
        ).suspendMapSuccessToResult(IdentityAuthIdAction(manager, flowControlData))
    }
}
