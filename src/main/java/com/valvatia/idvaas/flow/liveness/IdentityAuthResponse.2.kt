package com.valvatia.idvaas.flow.liveness

/**
 * identityAuthToken is null unless the caller supplies one.
 */
data class IdentityAuthResponse(
    val identityAuthId: String,
    val identityAuthToken: String? = null
)
