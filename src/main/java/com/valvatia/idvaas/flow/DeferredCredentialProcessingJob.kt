/*
 * Coroutine body that finishes credential wallet processing once any earlier sign-and-retrieve job
 * ends, and stores the outcome on the manager.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class DeferredCredentialProcessingJob(
    private val previousSignAndRetrieveCredentialJob: Job?,
    private val manager: FlowManager,
    private val result: Result<FlowControlData, InternalSDKError>,
    private val summary: ResolveSummary,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        previousSignAndRetrieveCredentialJob?.join()
        // Success goes to deferred processing, MANUAL_REVIEW failures get a second try through
        // ManualReviewFallback, and other failures are logged unless their code is ignored.
        manager.credentialWalletFinalizeResult = result
            .suspendMapSuccessToResult { manager.deferredCredentialProcessing(it, summary) }
            .suspendMapFailureToResult(ManualReviewFallback(manager, summary))
            .mapFailure(IgnoredErrorLogger(manager))
    }
}
