/*
 * Internal callback through which the confirm screen reports its result.
 */
package com.valvatia.idvaas.flow.confirm

import com.valvatia.idvaas.flow.UserInputFlowCallback

internal interface ConfirmFlowCallback : UserInputFlowCallback<List<ConfirmDetail>>
