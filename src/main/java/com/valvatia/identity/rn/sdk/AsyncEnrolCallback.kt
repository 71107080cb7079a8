/*
 * Settles a React Native promise with an enrolment result. complete wraps the SDK's
 * EnrollmentResponse in EnrolmentResponse and converts it to a promise response, whose type
 * decides between resolving with its arguments and rejecting; other types leave the promise
 * unsettled.
 */
package com.valvatia.identity.rn.sdk

import com.valvatia.identity.EnrollmentResponse
import com.valvatia.identity.IdentityResultCallback
import com.valvatia.identity.rn.sdk.data.EnrolmentResponse
import com.valvatia.identity.rn.sdk.data.PromiseResponseType
import com.facebook.react.bridge.Promise

class AsyncEnrolCallback(private val promise: Promise) : IdentityResultCallback<EnrollmentResponse> {

    override fun complete(response: EnrollmentResponse) {

        val promiseResponse = EnrolmentResponse(response).toPromiseResponse()

        when (promiseResponse.promiseResponseType) {
            // 1. first case if we are resolving
            PromiseResponseType.RESOLVE -> {
                promise.resolve(promiseResponse.arguments)
            }
            // 2. second case if we are rejecting
            PromiseResponseType.REJECT -> {
                // Rejects under the code asyncEnrol, using a fixed message when the error is null.
                promise.reject("asyncEnrol", promiseResponse.error ?: "Unknown enrol Error")
            }
            else -> {
                // NOTE: do nothing
            }
        }
    }
}
