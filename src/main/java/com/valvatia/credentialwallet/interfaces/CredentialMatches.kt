/*
 * Holds the result that findCredentialMatches passes to its callback, which buildDsrResponse later
 * takes back as input.
 */
package com.valvatia.credentialwallet.interfaces

data class CredentialMatches(
    val fullMatching: List<MatchingObj>,
    val partialMatching: List<MatchingObj>,
    val revalidate: List<ConstraintObj>,
    val missing: List<ConstraintObj>,
    val pendingMatching: List<PendingMatchingObj>,
    val failedCredentialRequests: List<PendingMatchingObj>,
    val requiresDataCollection: Boolean,
    val readableSummary: String,
    val jsonStr: String?,
    val legacy: LegacyScopeRequest?,
) {
    /**
     * Left empty so extension functions can attach to the companion.
     */
    companion object
}
