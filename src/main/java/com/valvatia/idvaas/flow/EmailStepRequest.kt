/*
 * Wraps one email address as a validation step request under a given UCA name. The raw address
 * serves as the flow's input data, and toValidationStep splits it into three labelled property
 * values for the credential wallet.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.util.extractDomain
import com.valvatia.idvaas.shared.util.extractTld
import com.valvatia.idvaas.shared.util.extractUserName

data class EmailStepRequest(
    val ucaName: UCAName,
    val email: String
) : ValidationStepRequest {

    /**
     * Returns the unchanged email string, typed as Any.
     */
    override val flowInputData: Any
        get() = email

    override val name: UCAName
        get() = ucaName

    override fun toValidationStep(): ValidationStep {

        // Values follow a fixed order: username, domain name, then tld, each from its own
        // extraction helper; ucaStep and stepHints stay null.
        return ValidationStep(
            name = ucaName.value,
            ucaStep = null,
            values = listOf(
                ValidationStepPropertyValue(
                    "cvc:Email:username",
                    email.extractUserName()
                ),
                ValidationStepPropertyValue(
                    "cvc:Domain:name",
                    email.extractDomain()
                ),
                ValidationStepPropertyValue(
                    "cvc:Domain:tld",
                    email.extractTld()
                )
            ),
            stepHints = null
        )
    }

}
