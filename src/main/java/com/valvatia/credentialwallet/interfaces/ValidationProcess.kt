/*
 * Holds one validation process: its id, process URL and current state.
 */
package com.valvatia.credentialwallet.interfaces

data class ValidationProcess(
    val id: String,
    val processUrl: String,
    val state: ValidationProcessState
) {
    companion object
}
