package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

/**
 * Updates progress to "verifying liveness", then reads the stored selfie MD5 and continues
 * with the selfie hash step.
 */
internal class SubmitSelfieImageStart(private val flowManager: FlowManager): suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError>{
    override suspend fun invoke(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> {
        // Progress changes before any storage read, so it shows even if reading the MD5 fails.
        flowManager.changeProgress(ProgressState.VerifyingLiveness, flowControlData.onSoftCloseIgnite)
        // Order: MD5 read, then SHA-256 read, then the validation step.
        return flowManager.dataStorageInterface.getWithStorageKey(StorageKey.SELFIE_MD5).suspendMapSuccessToResult(
            SubmitSelfieImageHash(flowManager, flowControlData)
        )
    }
}
