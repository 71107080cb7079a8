/*
 * Submits a verification code or asks for a detail to be resubmitted, doing the work off the main
 * thread and reporting progress and results through LiveData. Each public method sets showProgress
 * to true on the caller's thread and calls VerificationCodeFlowLogic on the io context. It then
 * switches to the main context to clear progress and publish the Result wrapped in a one-shot
 * ViewModelEvent. countDownTimeRemaining is held here but is not written by this class.
 */
package com.valvatia.idvaas.flow.verification

import androidx.lifecycle.MutableLiveData
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.ui.ViewModelEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class VerificationCodeRepository(
    private val verificationCodeFlowLogic: VerificationCodeFlowLogic,
    private val coroutinesContextProvider: CoroutineContextProvider
) {

    val countDownTimeRemaining = MutableLiveData<Long>()

    // Initial value is posted on the main context
    val showProgress: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply {
        // This is assigned asynchronously, so the value stays unset until the main context runs
        // the block.
        GlobalScope.launch(coroutinesContextProvider.main) { value = false }
    }
    val verifyEmailCompleteEvent = MutableLiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>()
    val resubmitEmailCompleteEvent = MutableLiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>()

    fun resubmitDetail(ucaName: UCAName) {
        // LiveData's value setter must run on the main thread, so callers must call this method
        // from it.
        showProgress.value = true
        GlobalScope.launch(coroutinesContextProvider.io) {
            val completeResult = verificationCodeFlowLogic.resubmitDetail(ucaName)
            // The hop back to the main context is needed because the results are assigned with the
            // value setter rather than posted.
            GlobalScope.launch(coroutinesContextProvider.main) {
                showProgress.value = false
                resubmitEmailCompleteEvent.value = ViewModelEvent(completeResult)
            }
        }
    }

    fun submitVerificationCode(ucaName: UCAName, code: String) {
        showProgress.value = true
        GlobalScope.launch(coroutinesContextProvider.io) {
            val completeResult = verificationCodeFlowLogic.sendVerificationCode(ucaName,code)
            GlobalScope.launch(coroutinesContextProvider.main) {
                showProgress.value = false
                verifyEmailCompleteEvent.value = ViewModelEvent(completeResult)
            }
        }
    }
}
