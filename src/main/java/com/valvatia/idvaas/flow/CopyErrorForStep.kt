/*
 * Returns a new InternalSDKError built from just the errorCode and message of the given error.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError

object CopyErrorForStep: (InternalSDKError) -> InternalSDKError {
    override fun invoke(p1: InternalSDKError) =
        InternalSDKError(
            errorCode = p1.errorCode,
            message = p1.message
        )
}
