/*
 * Contract for sending an email under a UCA name, returning Unit or an InternalSDKError.
 */
package com.valvatia.idvaas.flow.email

import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface EmailFlowLogic {
    fun sendEmail(ucaName: UCAName, email: String): Result<Unit, InternalSDKError>
}
