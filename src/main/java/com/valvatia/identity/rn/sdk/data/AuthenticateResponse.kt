package com.valvatia.identity.rn.sdk.data

import com.valvatia.identity.AuthenticationResponse
import com.valvatia.identity.AuthenticationResult
import com.valvatia.identity.rn.sdk.CivicIdentityModule
import com.facebook.react.bridge.Arguments

/**
 * Converts an authentication response for the promise of asyncAuthenticate: only FAILURE rejects;
 * every other result resolves with the response's fields, so JS reads the outcome from
 * authenticationResult.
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
            AuthenticationResult.FAILURE -> PromiseResponseType.REJECT
            else -> PromiseResponseType.RESOLVE
        }
        return ReplyPromiseResponse(type, arguments, authenticationResponse.error?.message)
    }
}
