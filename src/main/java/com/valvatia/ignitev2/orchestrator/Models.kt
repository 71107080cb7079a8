/*
 * Ready-made internal errors and their conversion to the public result type. Each error property
 * is a getter that builds a new instance with no identifier, so callers can copy in a request
 * identifier without touching shared state. toCivicVerifyResult turns any internal error into a
 * failed public result.
 */
package com.valvatia.ignitev2.orchestrator

import com.valvatia.verify.CivicVerifyError
import com.valvatia.verify.CivicVerifyResult

val internalCivicVerifyError_systemError
    get() = InternalCivicVerifyError(
        code = InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR,
        message = "There was in unexpected system error",
    )

val internalCivicVerifyError_invalidToken
    get() = InternalCivicVerifyError(
        code = InternalCivicVerifyError.ErrorCode.INVALID_TOKEN,
        message = "The given token is invalid",
    )

val internalCivicVerifyError_networkConnectionError
    get() = InternalCivicVerifyError(
        code = InternalCivicVerifyError.ErrorCode.NETWORK_CONNECTION_ERROR,
        message = "Network connection error",
    )

val internalCivicVerifyError_unsupportedLibraryVersion
    get() = InternalCivicVerifyError(
        code = InternalCivicVerifyError.ErrorCode.UNSUPPORTED_LIBRARY_VERSION,
        message = "This version of the SDK is no longer supported",
    )

val internalCivicVerifyError_unsupportedRequest
    get() = InternalCivicVerifyError(
        code = InternalCivicVerifyError.ErrorCode.UNSUPPORTED_REQUEST,
        message = "The request is not supported",
    )

/**
 * The outcome is always FAILURE; the identifier passes through unchanged and may be null.
 */
fun InternalCivicVerifyError.toCivicVerifyResult(): CivicVerifyResult =
    CivicVerifyResult(
        outcome = CivicVerifyResult.Result.FAILURE,
        requestIdentifier = this.identifier,
        error =
        CivicVerifyError(
            message = this.message,
            code =
            when (this.code) {
                // Each internal code maps to the public code of the same name; because this when
                // is used as a value it must cover every constant, so adding one to the internal
                // enum fails compilation until a branch is added here.
                InternalCivicVerifyError.ErrorCode.UNSUPPORTED_LIBRARY_VERSION -> CivicVerifyError.ErrorCode.UNSUPPORTED_LIBRARY_VERSION
                InternalCivicVerifyError.ErrorCode.UNSUPPORTED_REQUEST -> CivicVerifyError.ErrorCode.UNSUPPORTED_REQUEST
                InternalCivicVerifyError.ErrorCode.NETWORK_CONNECTION_ERROR -> CivicVerifyError.ErrorCode.NETWORK_CONNECTION_ERROR
                InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR -> CivicVerifyError.ErrorCode.SYSTEM_ERROR
                InternalCivicVerifyError.ErrorCode.INVALID_TOKEN -> CivicVerifyError.ErrorCode.INVALID_TOKEN
                InternalCivicVerifyError.ErrorCode.VERIFICATION_EXPIRED -> CivicVerifyError.ErrorCode.VERIFICATION_EXPIRED
            },
        ),
    )
