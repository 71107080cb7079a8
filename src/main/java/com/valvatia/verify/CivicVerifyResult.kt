/*
 * Bundles an outcome with an optional request identifier plus optional error and rejection
 * details, both null unless supplied.
 */
package com.valvatia.verify

/**
 * Supplies information about the completed process of passing a Verification.
 */
data class CivicVerifyResult(
    val outcome: Result,
    val requestIdentifier: String?,
    val error: CivicVerifyError? = null,
    val rejectionReason: RejectionReason? = null
) {

    enum class Result {
        SUCCESS,
        REJECTED,
        FAILURE,
        USER_CANCELLED,
        PROCESSING,
        CONSTRAINT_MISMATCH
    }

    /**
     * Finer cause for a rejection; held in rejectionReason, which may be null.
     */
    enum class RejectionReason {
        IDENTITY_VALIDATION_FAILED,
        IDENTITY_REVIEW_REJECTED,
        VALIDATION_ATTEMPTS_EXCEEDED,
        SELFIE_ENROLLMENT_FAILED
    }
}
