/*
 * Gates a flow step: it passes the flow control data through unchanged when it can be resolved and
 * otherwise fails with a credential-match error.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

internal object ReplyPreCheck :
    (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
    override fun invoke(flow: FlowControlData): Result<FlowControlData, InternalSDKError> {
        return if (!flow.canBeResolved()) {
            // The matches' readable summary, if any, becomes a one-item detail list; if the
            // matches or the summary is null, the error has no details.
            val detail =
                flow.credentialMatches?.readableSummary?.let {
                    listOf(it)
                }
            Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.CredentialMatchFailed,
                    message = "pre-check: existing credentials do not match constraints",
                    errorDetailList = detail,
                ),
            )
        } else {
            Success(flow)
        }
    }
}
