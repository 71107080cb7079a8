/*
 * Serializable events URL together with a payload URL that may be null.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

/**
 * Both aliases refer to this same Channels type.
 */
typealias UserChannels = Channels
typealias AppChannels = Channels

@Serializable
data class Channels(
        val eventsURL: String,
        val payloadURL: String?
) {
    companion object
}
