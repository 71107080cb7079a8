/*
 * Turns a missing-storage-key error into a user-not-enrolled error at the liveness step; every
 * other error passes through as it is.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError

object StorageKeyNotFoundMapper : (InternalSDKError) -> InternalSDKError {

    override fun invoke(internalSDKError: InternalSDKError) =
        if (internalSDKError.errorCode == InternalSDKError.ErrorCode.StorageKeyNotFound) InternalSDKError(
            errorCode = InternalSDKError.ErrorCode.UserNotEnrolled,
            "identityAuthId is missing",
            verificationStep = InternalSDKError.VerificationStep.LIVENESS
        ) else internalSDKError
}
