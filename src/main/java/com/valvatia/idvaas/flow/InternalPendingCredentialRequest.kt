/*
 * Immutable holder of three string identifiers that together describe a pending credential
 * request.
 */
package com.valvatia.idvaas.flow

internal data class InternalPendingCredentialRequest(
    val credentialIdentifier: String,
    val idvId: String,
    val credentialRequestId: String)
