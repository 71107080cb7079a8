/*
 * Drives the verification-code screen by exposing the repository's LiveData, running a resend
 * countdown and reporting the flow's outcome through VerificationCodeFlowCallback. ucaName must be
 * assigned before resubmitDetail or submitVerificationCode is called. completeFlow, failFlow and
 * onBackPressed each stop the timer before completing the callback, and onCleared stops it when
 * the view model is discarded.
 */
package com.valvatia.idvaas.flow.verification

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent

internal class VerificationCodeViewModel(
    private val verificationCodeRepository: VerificationCodeRepository,
    private val verificationCodeFlowCallback: VerificationCodeFlowCallback
) : ViewModel() {

    /**
     * Cancels any running timer first, so a restart never leaves two timers writing the same
     * value. Each tick publishes whole seconds, truncated, so 44,999 ms remaining shows as 44, and
     * onFinish publishes 0.
     */
    fun startCountDownTimer() {
        cancelCountDownTimer()
        countDownTimer = (object : CountDownTimer(COUNTDOWN_DURATION, COUNTDOWN_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                countDownTimeRemaining.value = millisUntilFinished / 1000
            }

            override fun onFinish() {
                countDownTimeRemaining.value = 0
            }
        }).also {
            // Seeds the full 45 seconds before start, so observers see a value without waiting for
            // the first tick.
            countDownTimeRemaining.value = (COUNTDOWN_DURATION / 1000)
            it.start()
        }
    }

    private fun cancelCountDownTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun completeFlow(shouldGoBack: Boolean) {
        cancelCountDownTimer()
        // A successful completion carries the shouldGoBack flag as its value.
        verificationCodeFlowCallback.complete(Success(shouldGoBack))
    }

    fun failFlow(internalSDKError: InternalSDKError) {
        cancelCountDownTimer()
        verificationCodeFlowCallback.complete(Fail(internalSDKError))
    }

    val verifyEmailCompleteEvent: LiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>
        get() = verificationCodeRepository.verifyEmailCompleteEvent
    val resubmitEmailCompleteEvent: LiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>
        get() = verificationCodeRepository.resubmitEmailCompleteEvent
    val showProgress: LiveData<Boolean>
        get() = verificationCodeRepository.showProgress
    val countDownTimeRemaining: MutableLiveData<Long>
        get() = verificationCodeRepository.countDownTimeRemaining


    fun resubmitDetail() {
        // Restarts the countdown before sending the resend request.
        startCountDownTimer()
        verificationCodeRepository.resubmitDetail(ucaName)
    }

    fun submitVerificationCode(code: String) {
        verificationCodeRepository.submitVerificationCode(ucaName,code)
    }

    fun onBackPressed() {
        cancelCountDownTimer()
        // A back press is reported as a UserCancelled failure with an empty message.
        verificationCodeFlowCallback.complete(Fail(InternalSDKError(InternalSDKError.ErrorCode.UserCancelled,"")))
    }

    override fun onCleared() {
        cancelCountDownTimer()
    }

    companion object {
        /**
         * Both values are in milliseconds: a 45-second countdown with 1-second ticks.
         */
        private const val COUNTDOWN_DURATION: Long = 45000
        private const val COUNTDOWN_INTERVAL: Long = 1000
    }

    private var countDownTimer: CountDownTimer? = null
    /**
     * This is lateinit, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ucaName: UCAName


}
