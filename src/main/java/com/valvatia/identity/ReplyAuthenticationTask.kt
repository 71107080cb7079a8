/*
 * Runs the reply step of the identity flow once the enrollment or authentication job is known,
 * returning the capture's authentication result or its error. It passes the job, the request's
 * email and the summary to reply. It also builds a soft-close callback tied to the caller's scope
 * and response callback, so a user cancel can end the flow.
 */
package com.valvatia.identity

import com.valvatia.idvaas.InternalIdentityCapture
import com.valvatia.idvaas.flow.ResolveSummary
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ReplyAuthenticationTask(
    private val internalIdentityCapture: InternalIdentityCapture,
    private val identityResolveRequest: IdentityReplySummaryRequest,
    private val identityResolveSummary: ResolveSummary,
    private val identityCapture: IdentityCapture,
    private val scope: CoroutineScope,
    private val identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
    private val uuid: Ref.ObjectRef<String>,
) : suspend (Job?) -> Result<IdentityAuthResponse, InternalSDKError> {

    /**
     * uuid.element is read here, when invoke runs, so it sees the value ReplyResolveSummaryHandler
     * stored before building this task rather than one captured at construction.
     */
    override suspend fun invoke(job: Job?): Result<IdentityAuthResponse, InternalSDKError> =
        internalIdentityCapture.reply(
            job,
            identityResolveRequest.email,
            identityResolveSummary,
            identityCapture.createSoftCloseIgniteCallback(
                coroutineScope = scope,
                identityResponseCallback = identityResponseCallback,
                uuid = uuid.element
            )
        )
}
