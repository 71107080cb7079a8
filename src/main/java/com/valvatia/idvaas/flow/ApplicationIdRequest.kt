/*
 * Wraps an application identifier as a one-value validation step under the ApplicationIdentifier
 * UCA, passing an empty input map to any flow.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName

/**
 * State validation carrying the application identifier
 */

internal data class ApplicationIdRequest(val applicationIdentifier: String) : ValidationStepRequest {
    override val name get() = UCAName.ApplicationIdentifier
    override val flowInputData: ValidationStepInputData get() = emptyMap<String, Any>()

    override fun toValidationStep(): ValidationStep {
        // The single property reuses the UCA name value, so for this step the step name and the
        // property name are the same string.
        return ValidationStep(
            name = name.value, ucaStep = null, stepHints = null,
            values = listOf(
                ValidationStepPropertyValue(
                    name = UCAName.ApplicationIdentifier.value,
                    value = applicationIdentifier
                )
            )
        )
    }
}
