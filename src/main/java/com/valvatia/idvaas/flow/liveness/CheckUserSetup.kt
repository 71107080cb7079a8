/*
 * Passes the user-setup check straight through to the credential wallet logic's isUserSetup
 * result.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

suspend fun FlowManager.checkUserSetup(): Result<Unit, InternalSDKError> =
    credentialWalletLogic.isUserSetup()
