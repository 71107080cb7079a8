package com.valvatia.credentialwallet.interfaces

/**
 * id and authentication may be null, but requesterInfo and channels are always required.
 */
data class Payload(
        val id: String?,
        val authentication: Boolean?,
        val requesterInfo: RequesterInfo,
        val channels: Channels
) {
    companion object
}
