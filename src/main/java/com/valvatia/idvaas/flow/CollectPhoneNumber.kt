/*
 * Runs the phone number flow and, on success, passes the incoming flow data through unchanged.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.collectPhoneNumber(
    data: FlowControlData
): Result<FlowControlData, InternalSDKError> {
    return flowProvider.phoneNumberFlow.start()
        .mapSuccess { data }
}
