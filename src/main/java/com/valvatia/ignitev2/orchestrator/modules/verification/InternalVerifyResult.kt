/*
 * Holds a verification outcome, an optional request identifier and, for rejections, an optional
 * reason, which toCivicVerifyResult converts to the public type.
 */
package com.valvatia.ignitev2.orchestrator.modules.verification

data class InternalVerifyResult (
    val verifyResult: Result,
    val requestIdentifier: String?,
    val rejectionReason: RejectionReason? = null
) {
    enum class Result {
        SUCCESS, REJECTED, FAILURE, USER_CANCELLED, PROCESSING, CONSTRAINT_MISMATCH
    }
    enum class RejectionReason {
        IDENTITY_VALIDATION_FAILED, IDENTITY_REVIEW_REJECTED, VALIDATION_ATTEMPTS_EXCEEDED, SELFIE_ENROLLMENT_FAILED
    }
}
