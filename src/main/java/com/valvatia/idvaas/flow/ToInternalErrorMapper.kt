/*
 * Replaces any error with an internal error that keeps the same message but drops the original
 * code and step.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.error.InternalSDKError.ErrorCode

internal object ToInternalErrorMapper : (InternalSDKError) -> InternalSDKError {
    override fun invoke(it: InternalSDKError) = InternalSDKError(ErrorCode.InternalError, it.message)
}
