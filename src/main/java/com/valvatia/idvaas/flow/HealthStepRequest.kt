/*
 * Reports the result of connecting external services as a single ExternalServiceAuth validation
 * step, and it carries no flow input.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName

data class HealthStepRequest(
    val failed: Boolean,
    val sourcesConnected: Boolean
) : ValidationStepRequest {
    override val name: UCAName
        get() = UCAName.ExternalServiceAuth
    override val flowInputData: Any
        get() = mapOf<String, Any>()

    /**
     * hasConnected is "true" only when failed is false and sourcesConnected is true. For example,
     * false/true gives "true", while failed=true gives "false" whatever sourcesConnected holds.
     */
    override fun toValidationStep(): ValidationStep {
        return ValidationStep(
            name.value,
            ucaStep = null,
            values = listOf(
                ValidationStepPropertyValue(
                    "cvc:Type:hasConnected",
                    (!failed && sourcesConnected).toString()
                )
            ),
            stepHints = null
        )
    }

}
