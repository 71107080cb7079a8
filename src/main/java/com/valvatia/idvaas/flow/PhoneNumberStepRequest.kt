/*
 * Wraps a phone number as a validation step request. The number itself is exposed as flow input,
 * and its four fields are mapped to step properties.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.flow.phone.PhoneNumber

internal data class PhoneNumberStepRequest(
    val phoneNumber: PhoneNumber
) : ValidationStepRequest {
    override val name: UCAName
        get() = UCAName.PhoneNumber
    override val flowInputData: Any
        get() = phoneNumber

    /**
     * Emits country, country code, line type and number as properties in that fixed order, and
     * passes null in the second and fourth constructor slots. Nothing is filtered, so every field
     * is sent as given.
     */
    override fun toValidationStep(): ValidationStep {
        return ValidationStep(
            name.value,
            null,
            listOf(
            ValidationStepPropertyValue(
                "cvc:PhoneNumber:country",
                phoneNumber.country
            ),
            ValidationStepPropertyValue(
                "cvc:PhoneNumber:countryCode",
                phoneNumber.countryCode
            ), ValidationStepPropertyValue(
                    "cvc:PhoneNumber:lineType",
                    phoneNumber.lineType
                ), ValidationStepPropertyValue(
                "cvc:PhoneNumber:number",
                phoneNumber.number
            )
        ), null)
    }
}
