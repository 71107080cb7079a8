/*
 * Pairs one of six fixed error categories with a free-text message.
 */
package com.valvatia.verify

data class CivicVerifyError(val code: ErrorCode, val message: String) {
    enum class ErrorCode {
        UNSUPPORTED_LIBRARY_VERSION,
        INVALID_TOKEN,
        VERIFICATION_EXPIRED,
        NETWORK_CONNECTION_ERROR,
        SYSTEM_ERROR,
        UNSUPPORTED_REQUEST
    }
}
