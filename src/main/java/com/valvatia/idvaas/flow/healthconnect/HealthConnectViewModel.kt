/*
 * Exposes the repository's LiveData to the screen as read-only values. It also turns each screen
 * outcome into one completion of the flow callback: success with the event, failure with a given
 * error, or a cancellation failure on back press.
 */
package com.valvatia.idvaas.flow.healthconnect

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.valvatia.idvaas.flow.webview.WebViewEvent
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent

class HealthConnectViewModel constructor(
    private val healthConnectRepository: HealthConnectRepository,
    private val healthConnectFlowCallback: HealthConnectFlowCallback,
) : ViewModel() {
    /**
     * Each getter returns the repository's own object, so the view model keeps no separate copy of
     * the state.
     */
    val showProgress: LiveData<Boolean>
        get() = healthConnectRepository.showProgress
    val submitHealthConnectCompleteEvent: LiveData<ViewModelEvent<Result<WebViewEvent, InternalSDKError>>>
        get() = healthConnectRepository.submitHealthConnectCompleteEvent

    fun completeFlow(event: WebViewEvent) {
        healthConnectFlowCallback.complete(Success(event))
    }

    fun failFlow(userFlowError: InternalSDKError) {
        healthConnectFlowCallback.complete(Fail(userFlowError))
    }

    /**
     * Back press always ends the flow with a Fail result, coded UserCancelled at the EVIDENCE
     * step.
     */
    fun onBackPressed() {
        healthConnectFlowCallback.complete(
            Fail(
                InternalSDKError(
                    InternalSDKError.ErrorCode.UserCancelled,
                    "",
                    InternalSDKError.VerificationStep.EVIDENCE
                )
            )
        )
    }
}
