/*
 * Turns a resolved summary into the reply flow's authentication result by chaining three steps:
 * enroll if needed, otherwise authenticate if required, then reply. The shared uuid reference is
 * written here and read later by the reply task, so the soft-close callback carries the id taken
 * from this summary's request.
 */
package com.valvatia.identity

import com.valvatia.idvaas.InternalIdentityCapture
import com.valvatia.idvaas.flow.ResolveSummary
import com.valvatia.idvaas.flow.getSipUuid
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ReplyResolveSummaryHandler(
    private val uuid: Ref.ObjectRef<String>,
    private val internalIdentityCapture: InternalIdentityCapture,
    private val identityResolveRequest: IdentityReplySummaryRequest,
    private val identityCapture: IdentityCapture,
    private val scope: CoroutineScope,
    private val identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
) : suspend (ResolveSummary) -> Result<IdentityAuthResponse, InternalSDKError> {

    override suspend fun invoke(summary: ResolveSummary): Result<IdentityAuthResponse, InternalSDKError> {
        // This must stay before the chain, because ReplyAuthenticationTask reads uuid.element only
        // when it is invoked.
        uuid.element = summary.unresolvedScopeRequest.getSipUuid()

        // The enrollment job is wrapped as a Success. When enrollIfNotEnrolled gives null,
        // JobOrAuthenticate swaps in the authentication job, which may itself be null, and the
        // reply task receives that job as is.
        return Success<Job?, InternalSDKError>(internalIdentityCapture.enrollIfNotEnrolled(summary.unresolvedScopeRequest))
            .mapSuccess(JobOrAuthenticate(internalIdentityCapture, summary))
            .suspendMapSuccessToResult(
                ReplyAuthenticationTask(
                    internalIdentityCapture = internalIdentityCapture,
                    identityResolveRequest = identityResolveRequest,
                    identityResolveSummary = summary,
                    identityCapture = identityCapture,
                    scope = scope,
                    identityResponseCallback = identityResponseCallback,
                    uuid = uuid
                )
            )
    }
}
