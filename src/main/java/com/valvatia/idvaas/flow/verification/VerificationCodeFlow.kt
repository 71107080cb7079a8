package com.valvatia.idvaas.flow.verification

import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.flow.UserInputFlow

/**
 * Yields a Boolean result. flowManager must be set, and flowLogic may stay null.
 */
internal interface VerificationCodeFlow : UserInputFlow<Boolean> {
    /**
     * Performs the data requests of the verification code step
     */
    var flowLogic: VerificationCodeFlowLogic?
    var flowManager: FlowManager
}
