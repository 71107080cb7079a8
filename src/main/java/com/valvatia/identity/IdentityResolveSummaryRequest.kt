/*
 * Wraps a single dynamic scope request string for a resolve summary call.
 */
package com.valvatia.identity

data class IdentityResolveSummaryRequest(
        val dynamicScopeRequest: String
    )
