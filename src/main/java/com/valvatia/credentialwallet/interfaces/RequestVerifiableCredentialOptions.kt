/*
 * Holds a single non-null realm string as its only option.
 */
package com.valvatia.credentialwallet.interfaces

data class RequestVerifiableCredentialOptions(
        val realm: String
) {
    companion object
}
