package com.valvatia.identity.rn.sdk.data

import com.facebook.react.bridge.WritableMap

/**
 * A response ready to be emitted to JS as the event [eventName].
 */
internal data class ReplyEventResponse(
    val eventName: String,
    val arguments: WritableMap
)
