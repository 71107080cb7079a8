/*
 * Holds an optional identity auth id and an optional error, both null by default.
 */
package com.valvatia.identity

data class IdentityAuthIdResponse(
        val identityAuthId: String? = null,
        val error: IdentityError? = null
)
