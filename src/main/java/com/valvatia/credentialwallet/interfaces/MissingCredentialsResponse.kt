/*
 * Wraps a single MissingCredentialsResponseBody; the empty companion object can host extension
 * functions.
 */
package com.valvatia.credentialwallet.interfaces

data class MissingCredentialsResponse(
        val body: MissingCredentialsResponseBody
) {
    companion object
}
