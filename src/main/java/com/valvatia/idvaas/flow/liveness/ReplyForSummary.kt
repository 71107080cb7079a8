/*
 * Forwards a liveness reply for an already resolved summary to the flow manager's reply, passing
 * the context provider, job, email and soft-close callback along unchanged.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.flow.ResolveSummary
import com.valvatia.idvaas.flow.SoftCloseIgniteCallback
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import kotlinx.coroutines.Job

internal suspend fun FlowManager.replyForSummary(
    coroutineContextProvider: CoroutineContextProvider,
    enrollmentOrAuthenticationJob: Job,
    email: String,
    softCloseIgniteCallback: SoftCloseIgniteCallback,
    innerSummary: ResolveSummary,
): Result<IdentityAuthResponse, InternalSDKError> {
    // The argument order differs here: reply takes the summary before the soft-close callback,
    // while this function takes the callback first.
    return this.reply(
        coroutineContextProvider,
        enrollmentOrAuthenticationJob,
        email,
        innerSummary,
        softCloseIgniteCallback,
    )
}
