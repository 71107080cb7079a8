/*
 * Runs a screen that collects a verification code for a phone number or an email address, chosen
 * by the UCA name passed in the intent. The activity sets up the view model, layout and tracking
 * token, then observes VerificationCodeViewModel LiveData. Progress locks the controls, the
 * countdown gates the resend link, and two one-shot result events decide whether to show an inline
 * error or finish the screen. User actions (submit, change detail, resend, tapping the overlay)
 * call the view model, which posts its results back through those observers.
 */
package com.valvatia.idvaas.flow.verification

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.flow.fail.toUserReadableVerificationError
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.showDemoWatermark
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.updateProgress
import com.valvatia.idvaas.ui.widget.CivicButton
import com.valvatia.idvaas.ui.widget.VerificationCodeEntryView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject

class VerificationCodeActivity : BaseActivity(),
    LocalKoinComponent {

    private val inputMethodManager: InputMethodManager by inject()

    private val verificationCodeViewModel by viewModel<VerificationCodeViewModel>()

    val submitCodeButton by lazy { findViewById<CivicButton>(R.id.submitCodeButton) }
    val changeDetail by lazy { findViewById<TextView>(R.id.changeDetail) }
    val resendCode by lazy { findViewById<TextView>(R.id.resendCode) }
    val verificationCodeEntryView by lazy { findViewById<VerificationCodeEntryView>(R.id.verificationCodeEntryView) }
    private val verificationCodeEntryViewOverlay by lazy { findViewById<View>(R.id.verificationCodeEntryViewOverlay) }
    private val topLayout by lazy { findViewById<View>(R.id.topLayout) }
    private val detail by lazy { findViewById<TextView>(R.id.detail) }
    val verificationCodeErrorMessage by lazy { findViewById<TextView>(R.id.verificationCodeErrorMessage) }

    /**
     * A missing extra is passed to UCAName.fromString as an empty string. Only PhoneNumber selects
     * the phone layout and token; every other value gets the email ones.
     */
    val ucaName by lazy { UCAName.fromString(intent.getStringExtra("ucaNameKey") ?: "") }
    private val detailToVerify by lazy { intent.getStringExtra("detailToVerifyKey") }

    override fun onCreateSafely(savedInstanceState: Bundle?) {
        // Set first, before the layout, the observers or any view model call.
        verificationCodeViewModel.ucaName = ucaName

        val layout = when (ucaName) {
            UCAName.PhoneNumber -> R.layout.activity_phone_verification
            else -> R.layout.activity_email_verification
        }
        // Must run before any lazy view field is first read: each lazy caches its first
        // findViewById result, so an earlier read would keep null.
        setContentView(layout)

        showDemoWatermark(topLayout)
        val trackingToken = when (ucaName) {
            UCAName.PhoneNumber -> R.string.tracking_screen_collection_phone_token
            else -> R.string.tracking_screen_collection_email_token
        }
        sendViewEvent(trackingToken)

        // Applied only on first creation; on recreation this code leaves the view's visibility
        // untouched.
        if (savedInstanceState == null) {
            changeDetail.visibility =
                if (intent.getBooleanExtra("changeDetailDisabledKey", false)) View.GONE
                else View.VISIBLE
        }

        // updateProgress gets the bar, the controls to lock and the flag; a null value counts as
        // false.
        verificationCodeViewModel.showProgress.observe(this, Observer {
            updateProgress(
                findViewById<ProgressBar>(R.id.progress),
                listOf(
                    changeDetail,
                    submitCodeButton,
                    resendCode,
                    verificationCodeEntryView
                ),
                it ?: false
            )
        })

        // Zero re-enables resend with the plain label. Any other value keeps it disabled and
        // formats the number, e.g. 30 fills the countdown string with "30".
        verificationCodeViewModel.countDownTimeRemaining.observe(this, Observer {
            // countdown timer has expired
            if (it == 0L) {
                resendCode.isClickable = true
                resendCode.isEnabled = true
                resendCode.text = getString(R.string.verification_flow_button_resend)
            } else {
                resendCode.isClickable = false
                resendCode.isEnabled = false
                resendCode.text =
                    getString(R.string.verification_flow_button_resend_countdown, it.toString())
            }
        })

        verificationCodeViewModel.verifyEmailCompleteEvent.observe(this, Observer { event ->
            val result = event?.getContentIfNotHandled() ?: return@Observer

            if (result is Success) {
                // hide keyboard
                inputMethodManager.hideSoftInputFromWindow(topLayout.windowToken, 0)
                // False marks the flow as done through verification; the change-detail path passes
                // true instead.
                verificationCodeViewModel.completeFlow(false)
                finish()
            } else if (result is Fail) {
                // An expired code with a non-empty detail list keeps the user on screen with a
                // fixed message. The detail itself is only checked for null.
                if (result.value.errorCode == InternalSDKError.ErrorCode.VERIFICATION_CODE_EXPIRED &&
                    !result.value.errorDetailList.isNullOrEmpty()
                ) {
                    result.value.errorDetailList?.first()?.let {
                        val message = getString(R.string.error_validation_token_expired_new_code)
                        showVerificationCodeError(message)
                        return@Observer
                    }
                } else if (result.value.errorCode == InternalSDKError.ErrorCode.INTERACTIVE_VALIDATION_ERROR &&
                    !result.value.errorDetailList.isNullOrEmpty()
                ) {
                    // Only the first detail is turned into the shown text; later details are
                    // ignored.
                    result.value.errorDetailList?.first()?.let {
                        val errorMessage = it.toUserReadableVerificationError( this)
                        showVerificationCodeError(errorMessage)
                        return@Observer
                    }
                } else if (result.value.errorCode == InternalSDKError.ErrorCode.InternalError) {
                    submitCodeButton.hideKeyboard()
                    verificationCodeViewModel.failFlow(result.value)
                    finish()
                } else {
                    submitCodeButton.hideKeyboard()
                    verificationCodeViewModel.completeFlow(false)
                    finish()
                }
            }
        })
        
        verificationCodeViewModel.resubmitEmailCompleteEvent.observe(this, Observer { event ->
            val result = event?.getContentIfNotHandled() ?: return@Observer
            if (result is Success) {
                Toast.makeText(this, R.string.verification_flow_toast_resend_code, Toast.LENGTH_LONG).show()
            } else if (result is Fail) {
                // Only InternalError ends the flow as failed; any other failure just shows its
                // message and stays.
                if (result.value.errorCode == InternalSDKError.ErrorCode.InternalError) {
                    verificationCodeViewModel.failFlow(result.value)
                    finish()
                }
                else
                    Toast.makeText(this, result.value.message, Toast.LENGTH_LONG).show()
            }

            // Runs after every handled result, success or failure, so the entry is always emptied
            // after a resend.
            verificationCodeEntryView.clear()
        })

        // UI Initialization
        detail.text = detailToVerify

        // Forces the keyboard open and focuses the entry as soon as the screen is built.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        verificationCodeEntryView.requestFocus()

        submitCodeButton.setOnClickListener {
            // An incomplete entry never reaches the view model; it only shows the length error.
            if (verificationCodeEntryView.isComplete()) {
                verificationCodeViewModel.submitVerificationCode(verificationCodeEntryView.text)
            } else {
                showVerificationCodeError(getString(R.string.error_verification_code_length))
            }
        }

        changeDetail.setOnClickListener {
            submitCodeButton.hideKeyboard()
            verificationCodeViewModel.completeFlow(true)
            finish()
            Analytics.sendEvent(getString(R.string.tracking_btn_email_change_email))
        }

        resendCode.setOnClickListener {
            // The countdown starts before the resubmit, so the resend link is disabled right away
            // and a double tap can't resend twice.
            verificationCodeViewModel.startCountDownTimer()
            verificationCodeEntryView.clear()
            verificationCodeViewModel.resubmitDetail()
            Analytics.sendEvent(getString(R.string.tracking_btn_email_resend_code))
        }

        // Tapping the overlay reopens the keyboard.
        verificationCodeEntryViewOverlay.setOnClickListener {
            showKeyboard()
        }

        verificationCodeEntryView.setWatcher(object: VerificationCodeEntryView.PinViewWatcher {
            override fun onFilled(text: String) { /*do nothing*/ }
            // Any edit hides a shown error, so errors last only until the next keystroke.
            override fun onChange() { verificationCodeErrorMessage.visibility = View.GONE }
        })

        // Runs on every onCreate, recreation included.
        verificationCodeViewModel.startCountDownTimer()
    }

    override fun onBackPressed() {
        // Back is ignored while a request is in progress.
        if (verificationCodeViewModel.showProgress.value == true) {
            return
        }
        // default back button behavior callback
        showConfirmExitDialog {
            Analytics.sendEvent(getString(R.string.tracking_cancel_email))
            verificationCodeViewModel.onBackPressed()
            super.onBackPressed()
        }
    }

    /**
     * Uses the system service directly rather than the injected manager, toggling with SHOW_FORCED
     * and HIDE_IMPLICIT_ONLY.
     */
    private fun showKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
    }

    /**
     * Leaves the entered code in place; the watcher's onChange hides the message again on the next
     * edit.
     */
    private fun showVerificationCodeError(error: String) {
        verificationCodeErrorMessage.visibility = View.VISIBLE
        verificationCodeErrorMessage.text = error
        verificationCodeEntryView.clearVibrating()
    }

    /**
     * Uses the window token of the receiver view, here always submitCodeButton, to close the
     * keyboard before finishing.
     */
    private fun View.hideKeyboard() {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }
}
