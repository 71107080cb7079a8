/*
 * Handles a soft-close tap during the reply flow. It reports a UserSoftCancelled failure to the
 * caller, clears the capture's loading state, then cancels the flow's coroutine scope.
 */
package com.valvatia.identity

import com.valvatia.idvaas.flow.ParsedClaimData
import com.valvatia.idvaas.flow.SoftCloseIgniteCallback
import com.valvatia.idvaas.mapParsedClaimDataToIdentityResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class SoftCloseIgniteCallbackImpl(
    private val identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
    private val uuid: String?,
    private val identityCapture: IdentityCapture,
    private val coroutineScope: CoroutineScope,
) : SoftCloseIgniteCallback {

    override fun onSoftCloseIgniteClicked() {
        // The uuid may be null and is passed through unchanged to the response mapping.
        identityResponseCallback.complete(
            Fail<ParsedClaimData, InternalSDKError>(InternalSDKError(InternalSDKError.ErrorCode.UserSoftCancelled))
                .mapParsedClaimDataToIdentityResponse(uuid)
        )

        identityCapture.internalIdentityCapture?.resetLoading()
        // Cancelling comes last so the caller already has its failure. It throws if the scope's
        // context has no Job.
        coroutineScope.cancel()
    }
}
