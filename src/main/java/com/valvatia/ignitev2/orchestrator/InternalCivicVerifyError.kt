/*
 * Internal failure of a verification run: an error code, a readable message and an optional
 * identifier of the request it belongs to, null by default.
 */
package com.valvatia.ignitev2.orchestrator

data class InternalCivicVerifyError(
    val code: ErrorCode,
    val message: String,
    val identifier: String? = null
) {
    enum class ErrorCode {
        UNSUPPORTED_LIBRARY_VERSION,
        INVALID_TOKEN,
        VERIFICATION_EXPIRED,
        NETWORK_CONNECTION_ERROR,
        SYSTEM_ERROR,
        UNSUPPORTED_REQUEST,
    }
}
