package com.valvatia.idvaas.flow.liveness

import com.valvatia.credentialwallet.interfaces.CredentialMatches

/**
 * Builds a new summary that keeps unresolvedScopeRequest and replaces only the matches.
 */
internal suspend fun ResolveSummary.withCredentialMatches(matches: CredentialMatches): ResolveSummary {
    return ResolveSummary(
        unresolvedScopeRequest = unresolvedScopeRequest,
        credentialMatches = matches)
}
