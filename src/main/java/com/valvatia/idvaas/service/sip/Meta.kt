package com.valvatia.idvaas.service.sip

/**
 * In SipCredentials, credential carries the same name used for credentialType and channel.
 */
data class Meta(
    val credential: String,
    val issuer: Issuer,
)
