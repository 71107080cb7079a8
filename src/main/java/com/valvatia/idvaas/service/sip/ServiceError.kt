/*
 * Carries the HTTP status code and message of a failed service call and converts them into the
 * SDK's internal error type.
 */
package com.valvatia.idvaas.service.sip

import com.valvatia.idvaas.shared.error.InternalSDKError

data class ServiceError(
    val statusCode: Int,
    val message: String
) {
    /**
     * Only 401, 404, 409 and 410 get specific codes; any other status, such as 400, 500 or 504,
     * becomes IntegrationError, and the message passes through unchanged.
     */
    fun mapToIdentityCaptureError(): InternalSDKError =
        when (statusCode) {
            HttpStatus.ERROR_UNAUTHORIZED -> InternalSDKError(
                InternalSDKError.ErrorCode.InvalidApplication,
                message
            )
            HttpStatus.ERROR_NOT_FOUND -> InternalSDKError(
                InternalSDKError.ErrorCode.InvalidApplicationIdentifier,
                message
            )
            HttpStatus.ERROR_CONFLICT -> InternalSDKError(
                InternalSDKError.ErrorCode.InsufficientFunds,
                message
            )
            HttpStatus.ERROR_GONE -> InternalSDKError(
                InternalSDKError.ErrorCode.LibraryVersionTooLow,
                message
            )
            else -> InternalSDKError(InternalSDKError.ErrorCode.IntegrationError, message)
        }
}
