/*
 * Describes one validation step: its values, plus an optional UCA step and hints.
 */
package com.valvatia.credentialwallet.interfaces

data class ValidationStep(
    val name: String,
    val ucaStep: String?,
    val values: List<ValidationStepPropertyValue>,
    val stepHints: List<ValidationStepHints>?
) {
    companion object
}
