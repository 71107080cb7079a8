/*
 * Wraps a verification token for a named UCA and builds a validation step holding that token as
 * its single value.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName

data class VerificationStepRequest(
  val ucaName: UCAName,
  val verificationToken: String,
) : ValidationStepRequest {
  override val flowInputData: Any
    get() = verificationToken
  override val name: UCAName
    get() = ucaName

  /**
   * Only EmailVerification gets the email token property; any other UCA name, not just phone
   * verification, is sent as cvc:Verify:phoneNumberToken.
   */
  override fun toValidationStep(): ValidationStep {
    return ValidationStep(
      name = name.value, ucaStep = null, stepHints = null,
      values =
        listOf(
          ValidationStepPropertyValue(
            name =
              if (ucaName == UCAName.EmailVerification) {
                "cvc:Verify:emailToken"
              } else {
                "cvc:Verify:phoneNumberToken"
              },
            value = verificationToken,
          ),
        ),
    )
  }
}
