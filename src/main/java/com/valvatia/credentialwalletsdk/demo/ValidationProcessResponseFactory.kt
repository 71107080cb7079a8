/*
 * A singleton function object that wraps a ValidationProcess in a ValidationProcessResponse, so it
 * can be passed wherever a converter function is expected.
 */
package com.valvatia.credentialwalletsdk.demo

import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessResponse

internal object ValidationProcessResponseFactory : (ValidationProcess) -> ValidationProcessResponse {
    override fun invoke(it: ValidationProcess): ValidationProcessResponse {
        // Every response gets the same literal id string; only the wrapped process varies.
        return ValidationProcessResponse("credentialRequestId", it)
    }
}
