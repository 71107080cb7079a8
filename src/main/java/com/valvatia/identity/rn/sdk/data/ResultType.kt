/*
 * Pairs each result with the resultType string sent with promises and the JS event name;
 * CONSTRAINTS_FAILED shares onError with ERROR.
 */
package com.valvatia.identity.rn.sdk.data

internal enum class ResultType(val promiseName: String, val eventName: String) {
    SUCCESS("SUCCESS", "onSuccess"),
    ERROR("ERROR", "onError"),
    PROCESSING("PROCESSING", "onProcessing"),
    CANCELLED("CANCELLED", "onCancelled"),
    VERIFICATION_PENDING("VERIFICATION_PENDING", "onVerificationPending"),
    CONSTRAINTS_FAILED("CONSTRAINTS_FAILED", "onError")
}
