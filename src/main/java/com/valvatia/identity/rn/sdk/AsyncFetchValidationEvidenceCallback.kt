/*
 * Settles a React Native promise from a validation-evidence result by switching on its credential
 * result directly, with no conversion to a promise-response wrapper.
 */
package com.valvatia.identity.rn.sdk

import com.valvatia.identity.CredentialResult
import com.valvatia.identity.EvidenceResponse
import com.valvatia.identity.IdentityResultCallback
import com.facebook.react.bridge.Promise

class AsyncFetchValidationEvidenceCallback(private val promise: Promise) : IdentityResultCallback<EvidenceResponse> {
    override fun complete(response: EvidenceResponse) {
        when (response.credentialResult) {
            CredentialResult.SUCCESS -> {
                promise.resolve(response.evidence)
            }
            // Failure rejects with the error's message, or with a fixed message when the error or
            // its message is null; any other credential result leaves the promise unsettled.
            CredentialResult.FAILURE -> {
                promise.reject(
                    "asyncFetchValidationEvidenceError",
                    response.error?.message ?: "Unknown asyncFetchValidationEvidence Error"
                )
            }
            else -> {
                // NOTE: do nothing
            }
        }
    }
}
