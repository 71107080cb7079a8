/*
 * A flow started with optional named inputs that suspends until it yields a value or an
 * InternalSDKError.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface UserInputFlow<T> {
  suspend fun start(flowInput: Map<String, Any> = mapOf()): Result<T, InternalSDKError>
}
