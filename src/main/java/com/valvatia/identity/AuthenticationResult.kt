package com.valvatia.identity

/**
 * Result of the authenticate flow
 */
enum class AuthenticationResult(val value: String) {
    /**
     * Returned when the user is authorized as the identifier
     */
    AUTHORIZED("authorized"),

    /**
     * Returned when the user is unauthorized
     */
    UNAUTHORIZED("unauthorized"),

    /**
     * Returned when the user is not currently enrolled
     */
    NOT_ENROLLED("notEnrolled"),

    /**
     * Returned when the authentication failed
     */
    FAILURE("failure"),

    /**
     * Returned when the authentication flow was cancelled by the user
     */
    USER_CANCELLED("userCancelled")
}
