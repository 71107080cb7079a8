/*
 * Starts the Health Connect flow with the external-service auth parameters from the current
 * validation process, then passes the result through collectHealthConnectStep, a validation
 * process handler and a flow-control mapper in that order.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.credentialwalletsdk.getParameterValue
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.collectHealthConnect(
    data: FlowControlData
): Result<FlowControlData, InternalSDKError> {
    // A missing parameter or a null validationProcess yields the pair "" to "", which the filter
    // removes, so with only id and token set the flow receives two keys.
    return flowProvider.healthConnectFlow.start(
        mapOf(
            validationProcess
                ?.getParameterValue(UCAName.ExternalServiceAuth, "id")
                ?.let { "healthConnectIdKey" to it } ?: ("" to ""),
            validationProcess
                ?.getParameterValue(UCAName.ExternalServiceAuth, "provider")
                ?.let { "healthConnectProviderKey" to it } ?: ("" to ""),
            validationProcess
                ?.getParameterValue(UCAName.ExternalServiceAuth, "token")
                ?.let { "healthConnectTokenKey" to it } ?: ("" to ""),
        ).filter { it.key.isNotEmpty() }
    )
        .suspendMapSuccessToResult { collectHealthConnectStep(it, data) }
        .mapSuccess(HealthConnectValidationProcessHandler(this))
        .mapSuccess(HealthConnectFlowControlMapper(data))
}
