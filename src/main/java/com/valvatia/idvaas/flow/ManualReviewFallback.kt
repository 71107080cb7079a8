/*
 * Recovery step for failures that handles only MANUAL_REVIEW. It searches for credential matches
 * to the unresolved scope request and parses them with CredentialMatchesProcessor. Every other
 * error is returned as a Fail.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

class ManualReviewFallback(
    private val manager: FlowManager,
    private val summary: ResolveSummary,
) : suspend (InternalSDKError) -> Result<ParsedClaimData, InternalSDKError> {

    override suspend fun invoke(e: InternalSDKError): Result<ParsedClaimData, InternalSDKError> {
        if (e.errorCode != InternalSDKError.ErrorCode.MANUAL_REVIEW) return Fail(e)

        return manager.credentialWalletLogic
            .findCredentialMatches(summary.unresolvedScopeRequest)
            .suspendMapSuccessToResult(CredentialMatchesProcessor(manager, summary))
    }
}
