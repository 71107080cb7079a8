/*
 * Receives a flow's final outcome, either a T value or an InternalSDKError.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface UserInputFlowCallback<T> {
  fun complete(result: Result<T, InternalSDKError>)
}
