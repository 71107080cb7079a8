/*
 * Snapshot of a process: overall status, UCA version, credential string and per-UCA entries.
 */
package com.valvatia.credentialwallet.interfaces

data class ValidationProcessState(
    val status: ValidationProcessStatus,
    val ucaVersion: String,
    val credential: String,
    val ucasList: List<ValidationProcessUca>
) {
    companion object
}
