/*
 * Holds an identity auth id, with a token that may be absent.
 */
package com.valvatia.idvaas.flow.liveid

data class IdentityAuthResponse(
    val identityAuthId: String,
    val identityAuthToken: String? = null
)
