/*
 * Settles a React Native promise with an authentication result from the identity SDK. complete
 * wraps the response in AuthenticateResponse and converts it to a promise response, whose type
 * decides between resolving with its arguments and rejecting; any other type leaves the promise
 * unsettled.
 */
package com.valvatia.identity.rn.sdk

import com.valvatia.identity.AuthenticationResponse
import com.valvatia.identity.IdentityResultCallback
import com.valvatia.identity.rn.sdk.data.AuthenticateResponse
import com.valvatia.identity.rn.sdk.data.PromiseResponseType
import com.facebook.react.bridge.Promise

class AsyncAuthenticateCallback(private val promise: Promise) : IdentityResultCallback<AuthenticationResponse> {

    override fun complete(response: AuthenticationResponse) {

        val promiseResponse = AuthenticateResponse(response).toPromiseResponse()

        when (promiseResponse.promiseResponseType) {
            // 1. first case if we are resolving
            PromiseResponseType.RESOLVE -> {
                promise.resolve(promiseResponse.arguments)
            }
            // 2. second case if we are rejecting
            PromiseResponseType.REJECT -> {
                // Rejects under the code asyncAuthenticate and falls back to a fixed message when
                // the error is null, so a rejection always carries text.
                promise.reject("asyncAuthenticate", promiseResponse.error ?: "Unknown Authentication Error")
            }
            else -> {
                // NOTE: do nothing
            }
        }
    }
}
