/*
 * Result callback for the no-internet flow, which carries no payload.
 */
package com.valvatia.idvaas.flow.nointernet

import com.valvatia.idvaas.flow.UserInputFlowCallback

import kotlin.Unit

internal interface NoInternetFlowCallback : UserInputFlowCallback<Unit>
