/*
 * Describes one UCA in a process: name, status, step and properties are always present, while
 * retriesRemaining, parameters, value and errors may be null.
 */
package com.valvatia.credentialwallet.interfaces

data class ValidationProcessUca(
    val name: String,
    val status: UCAStatus,
    val ucaStep: String,
    val retriesRemaining: Int?,
    val properties: List<ValidationProcessUcaProperty>,
    val parameters: List<ValidationProcessUcaParameters>?,
    val value: List<ValidationProcessUcaValue>?,
    val errors: List<String>?
) {
    companion object
}
