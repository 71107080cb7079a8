/*
 * Turns a finished error flow into the flow's result based on the manager's validationProcess.
 * Manual review and FAILED status become distinct errors, and any other status passes the stored
 * FlowControlData on as Success.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcessStatus
import com.valvatia.credentialwalletsdk.isInManualReview
import com.valvatia.credentialwalletsdk.statusForProcess
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

class ValidationProcessResultMapper(
    private val manager: FlowManager,
    private val flowControlData: FlowControlData,
) : (FlowControlData) -> Result<FlowControlData, InternalSDKError> {

    override fun invoke(it: FlowControlData): Result<FlowControlData, InternalSDKError> {
        return manager.validationProcess?.let { it ->
            when {
                // Manual review is checked first, so a process in manual review yields
                // MANUAL_REVIEW, which ManualReviewFallback can later handle.
                it.isInManualReview() -> {
                    Fail(
                        InternalSDKError(
                            InternalSDKError.ErrorCode.MANUAL_REVIEW,
                            "User is in manual review"
                        )
                    )
                }

                // A FAILED status is reported as UserCancelled rather than as an internal error.
                it.statusForProcess() == ValidationProcessStatus.FAILED -> {
                    Fail(
                        InternalSDKError(
                            InternalSDKError.ErrorCode.UserCancelled,
                            ""
                        )
                    )
                }

                else -> {
                    // Any other status lets the flow continue with the FlowControlData given at
                    // construction.
                    Success(flowControlData)
                }
            }
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "validationProcess is missing"
            )
        )
    }
}
