/*
 * Holds an identity auth id with an optional token, and reads the flow's stored enrollment or
 * authentication result back as one.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.idvaas.flow.FlowControlData
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Success

data class IdentityAuthResponse(
    val identityAuthId: String,
    val identityAuthToken: String? = null
)

internal fun FlowManager.identityAuthResponse(data: FlowControlData): IdentityAuthResponse? =
    (enrollmentOrAuthenticationResult as? Success<IdentityAuthResponse, InternalSDKError>)?.value
