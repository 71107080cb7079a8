/*
 * Pairs an optional list of request statuses with a required list of verifiable data.
 */
package com.valvatia.credentialwalletsdk

data class ResponsePayload(
    val requestStatus: List<RequestStatus>?,
    val verifiableData: List<VerifiableData>
)
