package com.valvatia.identity.rn.sdk.data

import com.valvatia.identity.AuthenticationResponse
import com.valvatia.identity.AuthenticationResult
import com.valvatia.identity.rn.sdk.CivicIdentityModule
import com.facebook.react.bridge.Arguments

/**
 * Converts an authentication response for the promise of asyncAuthenticate: only AUTHORIZED
 * resolves, with the response's fields; every other result rejects, with the error's message or
 * else the result's value (e.g. notEnrolled, userCancelled).
 */
internal data class AuthenticateResponse(
    val authenticationResponse: AuthenticationResponse
) {
    fun toPromiseResponse(): ReplyPromiseResponse {
        val arguments = Arguments.createMap().apply {
            putString("authenticationResult", authenticationResponse.authenticationResult.value)
            putString("identityAuthToken", authenticationResponse.identityAuthToken)
            putString("identityAuthId", authenticationResponse.identityAuthId)
            authenticationResponse.error?.let { putMap("error", CivicIdentityModule.createErrorMap(it)) }
        }
        val type = when (authenticationResponse.authenticationResult) {
            AuthenticationResult.AUTHORIZED -> PromiseResponseType.RESOLVE
            else -> PromiseResponseType.REJECT
        }
        return ReplyPromiseResponse(type, arguments, authenticationResponse.error?.message ?: authenticationResponse.authenticationResult.value)
    }
}
