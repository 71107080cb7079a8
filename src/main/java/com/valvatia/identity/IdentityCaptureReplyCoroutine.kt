/*
 * Runs one reply request as a suspend block. It optionally shows a loading screen, waits for
 * initialization and any user setup, resolves the summary through ReplyResolveSummaryHandler, and
 * then waits for the deferred credential. Both callbacks are launched in GlobalScope on the main
 * context, so they do not run on this coroutine.
 */
package com.valvatia.identity

import com.valvatia.idvaas.InternalIdentityCapture
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.shouldShowLoadingScreen
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class IdentityCaptureReplyCoroutine(
    private val identityResolveRequest: IdentityReplySummaryRequest,
    private val internalIdentityCapture: InternalIdentityCapture,
    private val identityCapture: IdentityCapture,
    private val uuid: Ref.ObjectRef<String>,
    private val identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
    private val collectionCompleteCallback: IdentityResultCallback<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (identityResolveRequest.shouldShowLoadingScreen()) {
            internalIdentityCapture.showLoading()
        }
        // Liveness configs are fetched only after initialization finishes; a failure goes to
        // LivenessConfigErrorLogger, and the steps below still run.
        identityCapture.initializeJob.join()
        internalIdentityCapture.fetchLivenessConfigsAndInitialize()
            .mapFailure(LivenessConfigErrorLogger(identityCapture))
        // setupUserJob may be null, and then there is nothing to wait for; otherwise the resolve
        // below starts only after setup is done.
        identityCapture.setupUserJob?.join()
        // The handler gets the same uuid reference that the final response later reads through
        // uuid.element, plus the caller's scope and response callback.
        val resultAfterResolveAndGetData =
            identityCapture.getResolveSummary(identityResolveRequest.identityResolveSummary)
                .suspendMapSuccessToResult(
                    ReplyResolveSummaryHandler(
                        uuid,
                        internalIdentityCapture,
                        identityResolveRequest,
                        identityCapture,
                        scope,
                        identityResponseCallback,
                    ),
                )

        collectionCompleteCallback?.let { callback ->
            if (identityResolveRequest.shouldShowLoadingScreen()) {
                internalIdentityCapture.hideLoading()
            }
            // Collection is reported complete only after a successful resolve; on failure the
            // caller hears only through the final response.
            if (resultAfterResolveAndGetData is Success) {
                GlobalScope.launch(identityCapture.coroutineContext.main, block = ReplyCollectionCompleteAction(callback))
            }
        }

        val parsedClaimDataResult = resultAfterResolveAndGetData.suspendMapSuccessToResult(
            ReplyDeferredCredentialWait(internalIdentityCapture),
        )

        // This hide covers only the case with no collection callback, since with one the screen
        // was already hidden above, before the deferred wait.
        if (identityResolveRequest.shouldShowLoadingScreen() && collectionCompleteCallback == null) {
            internalIdentityCapture.hideLoading()
        }

        // Final Result
        GlobalScope.launch(identityCapture.coroutineContext.main, block = ReplyIdentityResponseAction(identityResponseCallback, parsedClaimDataResult, uuid))
    }
}
