/*
 * Internal callback side of the liveness flow, fixed to IdentityAuthResponse results.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.idvaas.flow.UserInputFlowCallback

internal interface LivenessFlowCallback : UserInputFlowCallback<IdentityAuthResponse>
