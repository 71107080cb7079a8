/*
 * Credential items to request, plus evidence channels that are null when no evidence is asked for.
 */
package com.valvatia.idvaas.service.sip

data class Payload(
    val credentialItems: List<CredentialItem>,
    val channels: Channels?,
)
