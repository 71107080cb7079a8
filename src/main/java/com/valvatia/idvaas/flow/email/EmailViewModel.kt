/*
 * Exposes the repository's LiveData to the UI and reports the flow's outcome through
 * EmailFlowCallback.complete. The UI calls submitEmail, observes submitEmailCompleteEvent, then
 * calls completeFlow or failFlow, while a back press reports cancellation.
 */
package com.valvatia.idvaas.flow.email

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent

class EmailViewModel(
    private val emailRepository: EmailRepository,
    private val verifiedEmailFlowCallback: EmailFlowCallback
) : ViewModel() {

    /**
     * Set only when a submission finishes, and reset to null by clearEmail.
     */
    val capturedEmail: LiveData<String> get() = emailRepository.emailLiveData

    val submitEmailCompleteEvent: LiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>
        get() = emailRepository.submitEmailCompleteEvent

    fun completeFlow() {
        // Completes with the captured email, or fails if none was captured
        val email: String? =
            capturedEmail.value?.also { verifiedEmailFlowCallback.complete(Success(it)) }
        // The also block returns the same email after completing, so this fallback runs only when
        // the value is null. For example, calling clearEmail before completeFlow yields a Fail
        // with InternalError.
        email
            ?: verifiedEmailFlowCallback.complete(
                Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.InternalError,
                        "Email was missing when it should not have been"
                    )
                )
            )
    }

    val showProgress: LiveData<Boolean> get() = emailRepository.showProgress


    fun clearEmail() {
        emailRepository.clearEmail()
    }

    fun failFlow(internalSDKError: InternalSDKError) {
        verifiedEmailFlowCallback.complete(Fail(internalSDKError))
    }


    fun submitEmail(ucaName: UCAName, email: String) {
        emailRepository.submitEmail(ucaName, email)
    }


    /**
     * Cancellation carries an empty message, and the error code alone marks it.
     */
    fun onBackPressed() {
        verifiedEmailFlowCallback.complete(
            Fail(
                InternalSDKError(
                    InternalSDKError.ErrorCode.UserCancelled, ""
                )
            )
        )
    }
}
