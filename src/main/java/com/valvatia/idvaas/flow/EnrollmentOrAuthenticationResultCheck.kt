/*
 * Passes a value on unchanged, unless the flow manager holds an enrollment or authentication
 * result, which is then mapped so its success carries that value.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

internal class EnrollmentOrAuthenticationResultCheck(
    private val flowManager: FlowManager
) : (Any?) -> Result<Any?, InternalSDKError> {
    override fun invoke(anything: Any?): Result<Any?, InternalSDKError> {
        return (flowManager.enrollmentOrAuthenticationResult?.mapSuccess(
            IdentityAuthResponseMapper(anything)
        ) ?: Success(anything))
    }
}
