/*
 * Holds a credential item's verification identifier, type, metadata and its next validation steps.
 */
package com.valvatia.credentialwallet.interfaces

data class CredentialVerificationBlueprint (
    val credentialItem: String,
    val verificationIdentifier: String,
    val type: String,
    val meta: VerificationBlueprintMeta,
    val nextSteps: List<ValidationStep>
) {
    companion object
}
