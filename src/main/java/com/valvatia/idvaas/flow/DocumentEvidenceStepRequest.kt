/*
 * Builds the Evidence validation step from hashes of the document front, an optional back and a
 * selfie. The properties to send are read from the Evidence UCA in the validation process state.
 * Each known property name maps to one entry, so the process decides which hash and algorithm
 * entries go out. With no process, no matching UCA or no property list, the step has an empty
 * value list.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName

internal data class DocumentEvidenceStepRequest(
    val frontHash: String,
    val backHash: String? = null,
    val selfieHash: String,
    val validationProcess: ValidationProcess?
) : ValidationStepRequest {
    override val name get() = UCAName.Evidence
    override val flowInputData: ValidationStepInputData get() = emptyMap<String, Any>()

    override fun toValidationStep(): ValidationStep {
        return ValidationStep(
            name = name.value, ucaStep = null, stepHints = null,
            values = validationProcess?.state?.ucasList
                ?.find { it.name == name.value }
                ?.properties
                ?.mapNotNull {
                    // Example: a property named validation.evidences.selfie.data yields
                    // cvc:Hash:data>selfie holding selfieHash. Unrecognised names map to null and
                    // are dropped by mapNotNull.
                    when (it.meta.propertyName) {
                        "validation.evidences.idDocumentFront.data" -> ValidationStepPropertyValue(
                            name = "cvc:Hash:data>idDocumentFront",
                            frontHash
                        )
                        "validation.evidences.idDocumentBack.data" -> if (!backHash.isNullOrEmpty()) {
                            // A back entry is produced only when backHash is non-null and
                            // non-empty, so a one-sided document sends no back hash.
                            ValidationStepPropertyValue(
                                name = "cvc:Hash:data>idDocumentBack",
                                backHash
                            )
                        } else null
                        "validation.evidences.selfie.data" -> ValidationStepPropertyValue(
                            name = "cvc:Hash:data>selfie",
                            selfieHash
                        )
                        "validation.evidences.idDocumentFront.algorithm" -> ValidationStepPropertyValue(
                            name = "cvc:Hash:algorithm>idDocumentFront",
                            "sha256"
                        )
                        "validation.evidences.idDocumentBack.algorithm" -> if (!backHash.isNullOrEmpty()) {
                            // Uses the same backHash check as the back data entry, so the back
                            // algorithm entry never appears without the back hash.
                            ValidationStepPropertyValue(
                                name = "cvc:Hash:algorithm>idDocumentBack",
                                "sha256"
                            )
                        } else null
                        "validation.evidences.selfie.algorithm" -> ValidationStepPropertyValue(
                            name = "cvc:Hash:algorithm>selfie",
                            "sha256"
                        )
                        else -> null
                    }
                }?.filter { it.name.isNotEmpty() } ?: emptyList()
        )
    }
}
