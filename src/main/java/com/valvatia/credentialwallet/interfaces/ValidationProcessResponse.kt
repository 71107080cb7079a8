/*
 * Pairs a credential request id with the validation process tied to it.
 */
package com.valvatia.credentialwallet.interfaces

data class ValidationProcessResponse(
    val credentialRequestId: String,
    val process: ValidationProcess
) {
    companion object
}
