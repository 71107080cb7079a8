package com.valvatia.identity

/**
 * Already enrolled users get their own result, kept separate from FAILURE.
 */
enum class EnrollmentResult(val value: String) {
    /**
     * User successfully enrolled
     */
    SUCCESS("success"),

    /**
     * Processing error while enrolling
     */
    FAILURE("failure"),

    /**
     * User cancelled enrollment flow
     */
    USER_CANCELLED ("userCancelled"),

    /**
     * User already enrolled
     */
    USER_ALREADY_ENROLLED("userAlreadyEnrolled"),
}
