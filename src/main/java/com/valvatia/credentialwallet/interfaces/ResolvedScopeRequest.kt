/*
 * Serializable result of resolving a scope request: status, signature, requester payload,
 * requested and missing lists, plus a legacy form.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class ResolvedScopeRequest(
    val status: ResolvedScopeRequestStatus,
    val signature: String,
    val payload: RequesterInfo,
    val requested: List<String>,
    val missing: List<String>,
    val legacy: LegacyScopeRequest
)
