/*
 * Wraps an identity auth id as a validation step named IdentityAuthId that carries no flow input.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName

data class IdentityAuthIdRequest(val identityAuthId: String): ValidationStepRequest {
    override val name: UCAName
        get() = UCAName.IdentityAuthId
    override val flowInputData: Any
        get() = emptyMap<String, Any>()

    /**
     * The only property value uses the step name as its key and passes identityAuthId through
     * unchanged, even when it is empty.
     */
    override fun toValidationStep(): ValidationStep {
        return ValidationStep(
            name = name.value,
            ucaStep = null,
            values = listOf(ValidationStepPropertyValue(name.value, identityAuthId)),
            stepHints = null
        )
    }

}
