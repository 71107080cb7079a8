/*
 * Treats a missing stored enrollment id as an empty id and passes every other error through.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

object EnrollIfNotEnrolledFallback :
    (InternalSDKError) -> Result<String, InternalSDKError> {

    override fun invoke(e: InternalSDKError): Result<String, InternalSDKError> {
        // StorageKeyNotFound becomes Success(""), the empty id that EnrollIfNotEnrolledOnSaved
        // acts on, while any other code stays a Fail.
        return if (e.errorCode == InternalSDKError.ErrorCode.StorageKeyNotFound) {
            Success("")
        } else Fail(e)
    }

}
