package com.valvatia.idvaas.service.sip

/**
 * In SipCredentials, credential carries the same name used for the item's credential and
 * identifier.
 */
data class Meta(
    val credential: String,
    val issuer: Issuer,
)
