/*
 * Pairs an optional email with an identity resolve summary for a reply.
 */
package com.valvatia.identity

data class IdentityReplySummaryRequest(
        val email: String?,
        val identityResolveSummary: IdentityResolveSummary
    )
