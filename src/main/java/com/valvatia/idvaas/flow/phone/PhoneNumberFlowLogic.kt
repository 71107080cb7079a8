package com.valvatia.idvaas.flow.phone

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

/**
 * Service which handles the phone number flow.
 */
interface PhoneNumberFlowLogic {
    /**
     * Sends the phone number for validation
     * @param phoneNumber phone number
     * @return will return [Success] if the number was accepted and [Fail] if there was an issue.
     */
    fun sendPhoneNumber(phoneNumber: PhoneNumber): Result<Unit, InternalSDKError>
}
