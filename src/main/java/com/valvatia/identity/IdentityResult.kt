/*
 * Identity flow outcomes, each mapped to a camelCase string, such as USER_CANCELLED to
 * "userCancelled".
 */
package com.valvatia.identity

enum class IdentityResult(val value: String) {
    SUCCESS("success"),
    MISSING("missing"),
    FAILURE("failure"),
    USER_CANCELLED("userCancelled"),
    PROCESSING("processing"),
    VERIFICATION_PENDING("verificationPending"),
    CONSTRAINTS_FAILED("constraintsFailed")
}
