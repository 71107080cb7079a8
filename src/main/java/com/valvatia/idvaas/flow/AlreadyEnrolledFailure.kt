/*
 * Turns an identityAuthId that is already in use into a Fail with a UserAlreadyEnrolled error,
 * tied to the liveness enrollment step.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

object AlreadyEnrolledFailure : (String) -> Result<String, InternalSDKError> {

    override fun invoke(it: String): Result<String, InternalSDKError> {
        return Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.UserAlreadyEnrolled,
                "identityAuthId already exists: $it",
                InternalSDKError.VerificationStep.LIVENESS_ENROLLMENT
            )
        )
    }
}
