/*
 * Binds the generic user input flow callback to identity auth responses.
 */
package com.valvatia.idvaas.flow.liveid

import com.valvatia.idvaas.flow.UserInputFlowCallback

interface LiveIdFlowCallback : UserInputFlowCallback<IdentityAuthResponse>
