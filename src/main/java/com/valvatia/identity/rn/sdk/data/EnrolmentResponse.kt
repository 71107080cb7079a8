package com.valvatia.identity.rn.sdk.data

import com.valvatia.identity.EnrollmentResponse
import com.valvatia.identity.EnrollmentResult
import com.valvatia.identity.rn.sdk.CivicIdentityModule
import com.facebook.react.bridge.Arguments

/**
 * Converts an enrollment response for the promise of asyncEnrol: only SUCCESS resolves, with the
 * response's fields; every other result rejects, with the error's message or else the result's
 * value (e.g. userAlreadyEnrolled, userCancelled).
 */
internal data class EnrolmentResponse(
    val enrollmentResponse: EnrollmentResponse
) {
    fun toPromiseResponse(): ReplyPromiseResponse {
        val arguments = Arguments.createMap().apply {
            putString("enrollmentResult", enrollmentResponse.enrollmentResult.value)
            putString("identityAuthToken", enrollmentResponse.identityAuthToken)
            putString("identityAuthId", enrollmentResponse.identityAuthId)
            enrollmentResponse.error?.let { putMap("error", CivicIdentityModule.createErrorMap(it)) }
        }
        val type = when (enrollmentResponse.enrollmentResult) {
            EnrollmentResult.SUCCESS -> PromiseResponseType.RESOLVE
            else -> PromiseResponseType.REJECT
        }
        return ReplyPromiseResponse(type, arguments, enrollmentResponse.error?.message ?: enrollmentResponse.enrollmentResult.value)
    }
}
