/*
 * Treats a missing storage key as an empty-string Success, so a lookup of an absent value does not
 * fail. Any other error stays a Fail.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

object StorageKeyNotFoundHandler :
    (InternalSDKError) -> Result<String, InternalSDKError> {

    override fun invoke(it: InternalSDKError): Result<String, InternalSDKError> {
        return if (it.errorCode == InternalSDKError.ErrorCode.StorageKeyNotFound) {
            Success("")
        } else {
            Fail(it)
        }
    }
}
