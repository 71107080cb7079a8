/*
 * Public callback type for the same flow, also carrying a Unit result.
 */
package com.valvatia.idvaas.flow.fail

import com.valvatia.idvaas.flow.UserInputFlowCallback

interface ErrorProcessingFlowCallback: UserInputFlowCallback<Unit>
