/*
 * Fakes the liveness flow by running a real LivenessViewModel, built from koin, against a fixed
 * Liveness value and a stub processor, then reading the enrollment-complete event to produce the
 * result. Tests set cancellation, failure or the Liveness value through the chained setters.
 * Cancellation is checked before failure, and both return before any liveness processing. An event
 * with no value or no content yields an InternalError.
 */
package com.valvatia.idvaas.test

import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.flow.FaceCaptureMode
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.flow.liveness.Liveness
import com.valvatia.idvaas.flow.liveness.LivenessFlow
import com.valvatia.idvaas.flow.liveness.LivenessSessionStatus
import com.valvatia.idvaas.flow.liveness.LivenessViewModel
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.error.InternalSDKError.ErrorCode
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import pribeZo.Processor
import org.koin.core.component.get

class TestLivenessFlow : LivenessFlow, LocalKoinComponent {

    /**
     * Set from tests
     */
    var cancelled = false
    var failed = false
    var liveness: Liveness = Liveness(true, "image", "md5", "face", "sessionId")

    override suspend fun start(flowInput: Map<String, Any>): Result<IdentityAuthResponse, InternalSDKError> {
        // The view model is built on every call, even when a flag returns early, so its three koin
        // dependencies must resolve in every case.
        val viewModel = LivenessViewModel(
            livenessRepository = get(),
            livenessFlowCallback = get(),
            livenessCheckProvider = get()
        )
        return if (cancelled) {
            Fail(InternalSDKError(ErrorCode.UserCancelled))
        } else if (failed) {
            Fail(InternalSDKError(ErrorCode.InternalError))
        } else {
            val faceCaptureMode =
                FaceCaptureMode.valueOf(flowInput["faceCaptureMode"] as? String ?: FaceCaptureMode.ENROLLMENT.name)
            // Replaces the view model's processor with a stub whose two checks both return true.
            viewModel.facetecProcessor = object : Processor() {
                override fun isSuccess(): Boolean {
                    return true
                }

                override fun isNetworkError(): Boolean {
                    return true
                }
            }
            viewModel.processLivenessResult(liveness, LivenessSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, faceCaptureMode)
            // A failed result keeps the rest of its error but is relabelled
            // UserFailedLivenessCheck; a null value or content falls through to the InternalError
            // below.
            viewModel.getEnrollmentCompleteEvent().value?.getContentIfNotHandled()?.let {
                if (it is Success) {
                    Success(it.value)
                } else {
                    it.mapFailure { error ->
                        error.copy(errorCode = ErrorCode.UserFailedLivenessCheck)
                    }
                }
            } ?: Fail(InternalSDKError(ErrorCode.InternalError, message = "this should never happen"))
        }
    }

    fun withCancelledStatus(): LivenessFlow = apply {
        cancelled = true
    }

    fun withFailedStatus(): LivenessFlow = apply {
        failed = true
    }

    fun withLiveness(liveness: Liveness): LivenessFlow = apply {
        this.liveness = liveness
    }
}
