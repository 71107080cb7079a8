package com.valvatia.identity

import com.valvatia.idvaas.InternalIdentityCapture
import com.valvatia.idvaas.mapParsedClaimDataToIdentityResponse
import com.valvatia.idvaas.shared.util.Success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @param capture the [InternalIdentityCapture] responsible for resuming the identity capture.
 * @param request the credential identifier, IDV id, credential request id and email to resume with.
 * @param identityResponseCallback the callback function to be called with the mapped identity response.
 * @param collectionCompleteCallback the callback function to be called when the resume has succeeded;
 * when it is null, loading is hidden only after the result has been mapped.
 */
context(CoroutineScope)
internal suspend fun IdentityCapture.resumeIdentityCapture(
    capture: InternalIdentityCapture,
    request: IdentityResumeRequest,
    identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
    collectionCompleteCallback: IdentityResultCallback<Unit>?,
) {
    // Loading is shown before waiting on initialisation so the user sees progress for the whole
    // wait.
    capture.showLoading()
    initializeJob.join()

    // Wait for the user setup, if one was started, before proceeding.
    setupUserJob?.join()
    val parsedAttestations = capture.resume(
        request.credentialIdentifier,
        request.idvId,
        request.credentialRequestId,
        request.email,
        createSoftCloseIgniteCallback(this@CoroutineScope, identityResponseCallback),
    )
    // With a completion callback, loading is hidden as soon as resume returns, before mapping, and
    // completion fires only on success.
    if (collectionCompleteCallback != null) {
        capture.hideLoading()
        if (parsedAttestations is Success) {
            // GlobalScope keeps the callback from being cancelled along with the caller's scope.
            GlobalScope.launch(this@resumeIdentityCapture.coroutineContext.main, block = ResumeCollectionCompleteAction(collectionCompleteCallback))
        }
    }
    // Mapping runs for failures too, so the response callback always receives a result.
    val identityAttestations = parsedAttestations.suspendMapSuccessToResult(
        ResumeDeferredCredentialWait(capture),
    )
    // Without a completion callback, loading stays up until mapping has finished.
    if (collectionCompleteCallback == null) {
        capture.hideLoading()
    }
    GlobalScope.launch(this@resumeIdentityCapture.coroutineContext.main) {
        identityResponseCallback.complete(
            identityAttestations.mapParsedClaimDataToIdentityResponse(),
        )
    }
}
