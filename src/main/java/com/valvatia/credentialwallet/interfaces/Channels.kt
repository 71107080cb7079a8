package com.valvatia.credentialwallet.interfaces

/**
 * User and app channels share one shape and are interchangeable types.
 */
typealias UserChannels = Channels
typealias AppChannels = Channels

data class Channels(
        val eventsURL: String,
        val payloadURL: String?
) {
    companion object
}
