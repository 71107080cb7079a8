/*
 * Checks credential matches for the unresolved scope request, then builds a completed DSR response
 * from them and parses claim data, passing the enrollment or authentication result only when it is
 * a Success. Each step runs only if the one before succeeded, so the first failure is returned.
 * When noMissingCredentials is false, progress shows success briefly before hiding.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import kotlinx.coroutines.delay

/**
 * Parses deferred credentials and uses them to build the parsed claim data
 */
internal suspend fun FlowManager.deferredCredentialProcessing(
    flowControlData: FlowControlData,
    resolveSummary: ResolveSummary,
): Result<ParsedClaimData, InternalSDKError> = credentialWalletLogic
    .findCredentialMatches(resolveSummary.unresolvedScopeRequest)
    .mapSuccessToResult { matches ->
        val notReadyCredentialTypes = matches.missing + matches.revalidate + matches.partialMatching
        // Any missing, revalidate or partial-matching type fails with CredentialMatchFailed and
        // carries the readable summary.
        if (notReadyCredentialTypes.isNotEmpty()) { // credential not ready
            return@mapSuccessToResult Fail(InternalSDKError(
                errorCode = InternalSDKError.ErrorCode.CredentialMatchFailed,
                "processing check: existing credentials do not match constraints",
                errorDetailList = listOf(matches.readableSummary)
            ))
        } else if (matches.pendingMatching.isNotEmpty()) { // credential pending
            // Pending matches also fail, but this is checked only once the not-ready sets are
            // empty.
            return@mapSuccessToResult Fail(InternalSDKError(
                errorCode = InternalSDKError.ErrorCode.InternalError,
                "pending credentials should not be empty",
            ))
        }

        Success(matches)

    }
    .suspendMapSuccessToResult { matches ->
        buildDsrResponseAndParseClaimData(
            eventType = DsrResponseEventType.COMPLETED,
            resolveSummary = resolveSummary,
            credentialMatches = matches,
            identityAuthResponse = (enrollmentOrAuthenticationResult as? Success)?.value
        )
    }
    .suspendMapSuccess {
        if (!flowControlData.noMissingCredentials) {
            changeProgress(ProgressState.Success)
            // The two-second pause keeps the success state visible and delays returning the parsed
            // data.
            delay(2_000)
            changeProgress(ProgressState.Gone)
        }

        it
    }
