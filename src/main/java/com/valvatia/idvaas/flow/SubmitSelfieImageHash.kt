package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

/**
 * Reads the stored selfie SHA-256 and continues with the validation step for the given selfie MD5.
 */
internal class SubmitSelfieImageHash(
    private val flowManager: FlowManager,
    private val flowControlData: FlowControlData
) : suspend (String) -> Result<FlowControlData, InternalSDKError>{

    /**
     * The MD5 comes from the previous storage read; a failed SHA-256 read is returned and skips
     * validation.
     */
    override suspend fun invoke(selfieMd5: String): Result<FlowControlData, InternalSDKError> {
        return flowManager.dataStorageInterface.getWithStorageKey(StorageKey.SELFIE_SHA_256).suspendMapSuccessToResult(
            SubmitSelfieImageValidation(flowManager, selfieMd5, flowControlData)
        )
    }
}
