/*
 * Logs an error unless its code is in the manager's ignoredErrorCodes, then returns the same error
 * unchanged so it can sit in a mapFailure chain.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Logger

class IgnoredErrorLogger(
    private val manager: FlowManager,
) : (InternalSDKError) -> InternalSDKError {

    override fun invoke(error: InternalSDKError): InternalSDKError {
        val errorToLog = error.takeUnless { it.errorCode in manager.ignoredErrorCodes }
        errorToLog?.let { Logger.error("reply() ${it.errorCode.name} ${it.message}") }
        return error
    }
}
