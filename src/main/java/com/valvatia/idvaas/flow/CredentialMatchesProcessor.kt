/*
 * Passes found credential matches to the flow manager, which builds a VERIFYING DSR response and
 * parses claim data from it. The enrollment or authentication response is attached when that step
 * succeeded.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

class CredentialMatchesProcessor(
    private val manager: FlowManager,
    private val summary: ResolveSummary,
) : suspend (CredentialMatches) -> Result<ParsedClaimData, InternalSDKError> {

    override suspend fun invoke(matches: CredentialMatches): Result<ParsedClaimData, InternalSDKError> {
        val authResult = manager.enrollmentOrAuthenticationResult
        // A failed enrollment or authentication does not stop parsing; the response is passed on
        // as null instead.
        val authResultValue: IdentityAuthResponse? = if (authResult is Success) authResult.value else null
        return manager.buildDsrResponseAndParseClaimData(
            DsrResponseEventType.VERIFYING,
            summary,
            matches,
            authResultValue
        )
    }
}
