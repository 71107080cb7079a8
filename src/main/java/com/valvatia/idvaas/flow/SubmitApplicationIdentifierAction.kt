/*
 * Submits the application package name as a validation step through the manager and, on success,
 * returns the incoming flow data unchanged. A null or empty package name leads to an internal
 * error tagged with the application identifier step instead.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

/**
 * Submits a validation step with the application identifier
 * @param manager FlowManager
 */
internal class SubmitApplicationIdentifierAction(private val manager: FlowManager) :
    suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
    override suspend fun invoke(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> {
        val applicationPackageName = manager.applicationPackageName

        // Starting from a Success of Unit lets the suspending step run through
        // suspendMapSuccessToResult, and null stands for the missing-name case that the fallback
        // below handles.
        val result =
            if (!applicationPackageName.isNullOrEmpty()) Success<Unit, InternalSDKError>(Unit).suspendMapSuccessToResult(
                SubmitApplicationIdentifierStep(
                    manager,
                    ApplicationIdRequest(applicationPackageName)
                )
            ).mapSuccess(ApplicationIdentifierResultMapper(flowControlData))
            else null

        return result ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "applicationPackageName is missing",
                InternalSDKError.VerificationStep.APPLICATION_IDENTIFIER
            )
        )
    }
}
