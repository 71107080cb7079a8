/*
 * Copies a resolve summary, keeping its unresolved scope request and replacing its credential
 * matches with the given ones.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.idvaas.flow.ResolveSummary

internal suspend fun ResolveSummary.withCredentialMatches(matches: CredentialMatches): ResolveSummary {
    return ResolveSummary(
        unresolvedScopeRequest = unresolvedScopeRequest,
        credentialMatches = matches)
}
