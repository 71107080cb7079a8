/*
 * Pairs a response event type with optional raw credential requests, an identity auth response and
 * a missing-credentials flag, which default to empty, null and false.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.DsrResponseHttpRequest
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse

data class ParsedClaimData(
    val eventType: DsrResponseEventType,
    val rawCredentialData: List<DsrResponseHttpRequest> = emptyList(),
    val identityAuthResponse: IdentityAuthResponse? = null,
    val missingCredentials: Boolean = false
)
