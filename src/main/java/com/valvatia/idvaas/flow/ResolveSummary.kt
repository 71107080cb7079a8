/*
 * Immutable pair of an unresolved scope request and its credential matches.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest

data class ResolveSummary(
    val unresolvedScopeRequest: UnresolvedScopeRequest,
    val credentialMatches: CredentialMatches
)
