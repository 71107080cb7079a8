/*
 * Records a failed enrollment or authentication attempt by wrapping the error in a Fail and
 * storing it on the manager.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail

internal class EnrollIfNotEnrolledFailure(private val manager: FlowManager) :
    (InternalSDKError) -> Unit {

    override fun invoke(error: InternalSDKError) {
        // This replaces any result already stored on the manager.
        Fail<IdentityAuthResponse, InternalSDKError>(error).also {
            manager.enrollmentOrAuthenticationResult = it
        }
    }

}
