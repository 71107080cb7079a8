/*
 * Builds a liveness validation step from a selfie's MD5 and SHA-256 hashes and from the parameters
 * that the validation process reports for its liveness entry.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepHints
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName

data class LivenessStepRequest(
    val md5: String,
    val sha256: String,
    val validationProcess: ValidationProcess?
) : ValidationStepRequest {
    override val name: UCAName
        get() = UCAName.Liveness
    override val flowInputData: Any
        get() = emptyMap<Any, Any>()

    override fun toValidationStep(): ValidationStep {
        // Takes the first liveness entry's parameters and renames bucket and key to storage type
        // names. Any other parameter gets an empty name and is dropped by the filter. If the
        // process, its state or the liveness entry is null, the chain yields null. The step then
        // gets an empty property list, with no MD5 or content type either.
        val properties = validationProcess?.state?.ucasList?.firstOrNull { it.name == name.value }
            ?.parameters?.map { ValidationStepPropertyValue(
                name = when(it.name) {
                    "bucket" -> "cvc:Type:s3FileBucket"
                    "key" -> "cvc:Type:s3FileKey"
                    else -> ""
                },
                value = it.value
            ) }
            ?.filter { it.name.isNotEmpty() }
            ?.toMutableList()
            ?.apply {
                this.add(ValidationStepPropertyValue("cvc:Type:MD5", md5))
                this.add(ValidationStepPropertyValue("cvc:Type:ContentType", "image/jpeg"))
            }


        // The SHA-256 goes only into the selfie hint, while the MD5 goes only into the properties.
        return ValidationStep(
            name.value,
            null,
            properties ?: emptyList(),
            listOf(
                ValidationStepHints(
                    "selfie",
                    sha256
                )
            )
        )
    }
}
