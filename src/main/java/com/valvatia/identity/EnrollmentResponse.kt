package com.valvatia.identity

/**
 * Enrollment response model
 */
data class EnrollmentResponse(
    val enrollmentResult: EnrollmentResult,
    val identityAuthToken: String? = null,
    val identityAuthId: String? = null,
    val error: IdentityError? = null
)
