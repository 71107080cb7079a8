/*
 * Starts the liveness flow in enrollment mode, after putting the given user id into HeaderCache
 * when it is not null.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.shared.HeaderCache
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class EnrollWithUserId(private val userId: String?, private val manager: FlowManager) :
    suspend (String) -> Result<IdentityAuthResponse, InternalSDKError> {

    /**
     * The String argument is unused, and a null userId leaves any earlier cached id in place.
     */
    override suspend fun invoke(p1: String): Result<IdentityAuthResponse, InternalSDKError> {
        //set userId in header
        if (userId != null) {
            HeaderCache.externalUserId = userId
        }

        // enroll the customer

        return manager.launchLivenessFlow(FaceCaptureMode.ENROLLMENT)
    }
}
