/*
 * Closed set of HTTP failure kinds; three carry no data, while unknown and unableToConvertResponse
 * wrap the underlying Error.
 */
package com.valvatia.ignitev2.orchestrator.tools.networking

sealed class HttpError {

    object invalidRequest : HttpError()

    object unableToParseResponse : HttpError()

    object unableToParseResponseData : HttpError()

    data class unknown(val original: Error) : HttpError()

    data class unableToConvertResponse(val reason: Error) : HttpError()
}
