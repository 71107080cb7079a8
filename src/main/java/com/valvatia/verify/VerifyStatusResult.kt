/*
 * Reports a verification status, an optional request identifier and an optional error.
 */
package com.valvatia.verify

data class VerifyStatusResult(
    val identityResult: VerifyStatus,
    val requestIdentifier: String?,
    val error: CivicVerifyError? = null
    ) {
    /**
     * Each status keeps a string form in value.
     */
    enum class VerifyStatus(val value: String) {
        READY("ready"),
        PROCESSING("processing"),
        NO_EXISTING_VERIFICATION("noExistingVerification")
    }
}
