/*
 * Builds the selfie image validation step from the selfie's MD5 and SHA-256 digests and an
 * optional validation process. It reads the bucket and key parameters of the matching UCA in the
 * process state, appends MD5, content type and format entries, and puts the SHA-256 in a "selfie"
 * step hint as its evidence hash.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepHints
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.UCAName

data class SelfieImageStepRequest(
  val md5: String,
  val sha256: String,
  val validationProcess: ValidationProcess?
) : ValidationStepRequest {

  override val name: UCAName
    get() = UCAName.SelfieImage

  /**
   * Always an empty map, so this step hands no flow input on.
   */
  override val flowInputData: Any
    get() = mapOf<String, Any>()

  override fun toValidationStep(): ValidationStep {
    return ValidationStep(
      name = name.value,
      ucaStep = null,
      values = validationProcess?.state?.ucasList
        ?.firstOrNull { it.name == name.value }
        ?.parameters
        ?.map {
          // Parameters other than bucket and key get an empty name here, and the filter below
          // drops them.
          ValidationStepPropertyValue(
            name =
              when (it.name) {
                "bucket" -> "cvc:Type:s3FileBucket"
                "key" -> "cvc:Type:s3FileKey"
                else -> ""
              },
            value = it.value
          )
        }
        ?.filter { it.name.isNotEmpty() }
        ?.toMutableList()
        ?.apply {
          // These three entries are added only when a matching UCA with parameters exists; with no
          // process, no matching UCA or null parameters, values is an empty list and the MD5 is
          // not sent.
          add(ValidationStepPropertyValue("cvc:Type:MD5", md5))
          add(ValidationStepPropertyValue("cvc:Type:ContentType", "image/jpeg"))
          add(ValidationStepPropertyValue("cvc:ImageRef:format", "base64"))
        }
        ?: emptyList(),
      stepHints = listOf(ValidationStepHints(evidenceName = "selfie", evidenceHash = sha256))
    )
  }
}
