/*
 * Holds an authentication outcome; the token, id and error are optional and default to null.
 */
package com.valvatia.identity

data class AuthenticationResponse(
    val authenticationResult: AuthenticationResult,
    val identityAuthToken: String? = null,
    val identityAuthId: String? = null,
    val error: IdentityError? = null
)
