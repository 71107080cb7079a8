package com.valvatia.idvaas.flow.liveness

import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Success

/**
 * Null unless the stored result is a Success. Erasure means only the class is checked.
 */
internal fun FlowManager.identityAuthResponse(data: FlowControlData): IdentityAuthResponse? =
    (enrollmentOrAuthenticationResult as? Success<IdentityAuthResponse, InternalSDKError>)?.value
