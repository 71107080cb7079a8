/*
 * Turns an Address into the validation step for the Address UCA. The address itself is exposed as
 * the step's input data. toValidationStep builds one cvc:Address property value per address field.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.flow.address.Address

/**
 * State validation Address
 */

internal data class AddressStepRequest(
    val address: Address
) : ValidationStepRequest {
    override val name get() = UCAName.Address
    override val flowInputData: ValidationStepInputData get() = address

    override fun toValidationStep(): ValidationStep {
        // Mutable so the optional unit entry can be appended after the five fixed fields.
        val values = mutableListOf(
            ValidationStepPropertyValue("cvc:Address:country", address.country),
            ValidationStepPropertyValue("cvc:Address:state", address.state),
            ValidationStepPropertyValue("cvc:Address:street", address.address1),
            ValidationStepPropertyValue("cvc:Address:city", address.city),
            ValidationStepPropertyValue("cvc:Address:postalCode", address.zip)
        )

        // Only an address2 with non-whitespace text adds the unit entry, so an empty or
        // spaces-only value leaves exactly five entries.
        if (address.address2.isNotEmpty() and !address.address2.isBlank()) {
            values.add(ValidationStepPropertyValue("cvc:Address:unit", address.address2))
        }
        return ValidationStep(
            name = name.value, ucaStep = null, stepHints = null,
            values = values
        )
    }
}
