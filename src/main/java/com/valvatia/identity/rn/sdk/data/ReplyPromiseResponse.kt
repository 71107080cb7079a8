package com.valvatia.identity.rn.sdk.data

import com.facebook.react.bridge.WritableMap

/**
 * A response ready for a promise: resolve with [arguments], or reject with [error].
 */
internal data class ReplyPromiseResponse(
    val promiseResponseType: PromiseResponseType,
    val arguments: WritableMap,
    val error: String?
)
