/*
 * Turns a social security number into a validation step by splitting it into area, group and
 * serial parts, while flowInputData hands back the raw number.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName

data class SocialSecurityNumberStepRequest(
  val socialSecurityNumber: String,
) : ValidationStepRequest {
  override val flowInputData: Any
    get() = socialSecurityNumber
  override val name: UCAName
    get() = UCAName.SocialSecurityNumber

  /**
   * The slices expect nine characters with no separators: "123456789" gives "123", "45" and
   * "6789", but "123-45-6789" gives "123", "-4" and "5-67". Fewer than nine characters makes slice
   * throw.
   */
  override fun toValidationStep(): ValidationStep {
    return ValidationStep(
      name = name.value, ucaStep = null, stepHints = null,
      values =
        listOf(
          ValidationStepPropertyValue(
            name = "cvc:SocialSecurity:areaNumber",
            value = socialSecurityNumber.slice(0..2),
          ),
          ValidationStepPropertyValue(
            name = "cvc:SocialSecurity:groupNumber",
            value = socialSecurityNumber.slice(3..4),
          ),
          ValidationStepPropertyValue(
            name = "cvc:SocialSecurity:serialNumber",
            value = socialSecurityNumber.slice(5..8),
          ),
        ),
    )
  }
}
