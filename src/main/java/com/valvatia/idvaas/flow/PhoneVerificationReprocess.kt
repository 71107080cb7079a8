/*
 * Acts as a Boolean-to-FlowControlData callback that returns the same data it wraps, changing it
 * only when the result is true.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwalletsdk.UCAName

internal class PhoneVerificationReprocess(
    private val flowControlData: FlowControlData,
    private val manager: FlowManager
) : (Boolean) -> FlowControlData {
    override fun invoke(success: Boolean) = flowControlData.also {
        if (success) {
            flowControlData
                .flowsToReprocess
                .addAll(
                    listOf(
                        UserFlowKey.PhoneNumber,
                        UserFlowKey.PhoneVerification
                    )
                )
            // Reopens the number for user input and sets verification to await its dependency;
            // with a null validationProcess nothing changes.
            manager.validationProcess = manager.validationProcess
                ?.copyWithUCAStatus(UCAName.PhoneNumber, UCAStatus.AWAITING_USER_INPUT)
                ?.copyWithUCAStatus(UCAName.PhoneVerification, UCAStatus.AWAITING_DEPENDENCY)
        }
    }
}
