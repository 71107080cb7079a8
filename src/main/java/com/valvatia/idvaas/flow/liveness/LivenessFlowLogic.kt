/*
 * Declares refetching configs and saving a liveness enrollment under an identity auth id, each
 * yielding Unit or an InternalSDKError.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface LivenessFlowLogic {
    fun refetchConfigs(): Result<Unit, InternalSDKError>
    fun saveEnrollment(liveness: Liveness, identityAuthId: String): Result<Unit, InternalSDKError>
}
