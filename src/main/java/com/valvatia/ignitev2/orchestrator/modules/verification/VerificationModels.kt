/*
 * Converts the internal verification result into the public CivicVerifyResult. Each outcome and
 * rejection reason is mapped across, and the request identifier passes through unchanged.
 */
package com.valvatia.ignitev2.orchestrator.modules.verification

import com.valvatia.verify.CivicVerifyResult

fun InternalVerifyResult.toCivicVerifyResult(): CivicVerifyResult {
    // This when has no else branch, so a new Result constant fails to compile until it gets a
    // mapping here.
    val result = when (verifyResult) {
        InternalVerifyResult.Result.SUCCESS -> CivicVerifyResult.Result.SUCCESS
        InternalVerifyResult.Result.REJECTED -> CivicVerifyResult.Result.REJECTED
        InternalVerifyResult.Result.FAILURE -> CivicVerifyResult.Result.FAILURE
        InternalVerifyResult.Result.USER_CANCELLED -> CivicVerifyResult.Result.USER_CANCELLED
        InternalVerifyResult.Result.PROCESSING -> CivicVerifyResult.Result.PROCESSING
        InternalVerifyResult.Result.CONSTRAINT_MISMATCH -> CivicVerifyResult.Result.CONSTRAINT_MISMATCH
    }
    val requestId = requestIdentifier //needs to be nullable
    // IDENTITY_VALIDATION_FAILED is reported as IDENTITY_REVIEW_REJECTED, so users of the public
    // type cannot tell the two apart. A null reason stays null.
    val reason = when (rejectionReason) {
        null -> null
        InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED,
        InternalVerifyResult.RejectionReason.IDENTITY_REVIEW_REJECTED -> CivicVerifyResult.RejectionReason.IDENTITY_REVIEW_REJECTED
        InternalVerifyResult.RejectionReason.VALIDATION_ATTEMPTS_EXCEEDED -> CivicVerifyResult.RejectionReason.VALIDATION_ATTEMPTS_EXCEEDED
        InternalVerifyResult.RejectionReason.SELFIE_ENROLLMENT_FAILED -> CivicVerifyResult.RejectionReason.SELFIE_ENROLLMENT_FAILED
    }
    return CivicVerifyResult(result, requestId, rejectionReason = reason)
}
