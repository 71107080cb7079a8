/*
 * Serializable with kotlinx.serialization; id and authentication may be null, while requesterInfo
 * and channels may not.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class Payload(
        val id: String?,
        val authentication: Boolean?,
        val requesterInfo: RequesterInfo,
        val channels: Channels
) {
    companion object
}
