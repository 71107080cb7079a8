package com.valvatia.identity.rn.sdk.data

/**
 * How a promise-based call settles its promise.
 */
internal enum class PromiseResponseType {
    RESOLVE,
    REJECT
}
