/*
 * Reads a nullable last-checked time and runs a suspending recheck that yields a map or an
 * InternalSDKError.
 */
package com.valvatia.idvaas.flow.fail

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface ErrorProcessingFlowLogic {

    fun getLastCheckedTime(): String?
    suspend fun recheckValidationProcess() : Result<Map<String, Any>, InternalSDKError>
}
