/*
 * Turns a MANUAL_REVIEW error into success by clearing the deferred processing job and recording a
 * VERIFYING claim as the finalize result. Any other error is returned unchanged as a failure.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

class ResumeManualReviewHandler(
    private val manager: FlowManager,
) : suspend (InternalSDKError) -> Result<Unit, InternalSDKError> {
    override suspend fun invoke(e: InternalSDKError): Result<Unit, InternalSDKError> =
        if (e.errorCode == InternalSDKError.ErrorCode.MANUAL_REVIEW) {
            manager.apply {
                // Setting the field to null only drops the reference and does not cancel a job
                // that is still running.
                deferredCredentialProcessingJob = null
                credentialWalletFinalizeResult = Success(
                    ParsedClaimData(DsrResponseEventType.VERIFYING)
                )
            }
            Success(Unit)
        } else {
            Fail(e)
        }
}
