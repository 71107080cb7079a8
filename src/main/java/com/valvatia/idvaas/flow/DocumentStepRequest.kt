/*
 * Produces the Document validation step with one entry named after the UCA itself and holding the
 * supplied string. No input data is passed to a flow.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName

/**
 * State validation Document
 */

internal data class DocumentStepRequest(val unimportantValue: String) : ValidationStepRequest {
    override val name get() = UCAName.Document
    override val flowInputData: ValidationStepInputData get() = emptyMap<String, Any>()

    override fun toValidationStep(): ValidationStep {
        // The step name and the property name both come from UCAName.Document.
        return ValidationStep(
            name = name.value, ucaStep = null, stepHints = null,
            values = listOf(ValidationStepPropertyValue(name = name.value, value = unimportantValue))
        )
    }
}
