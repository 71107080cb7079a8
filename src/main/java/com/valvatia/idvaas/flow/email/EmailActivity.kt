/*
 * Collects an email address through a validated form and passes it, with the UCA name from the
 * intent, to EmailViewModel for submission. Two view-model streams drive the screen: showProgress
 * feeds updateProgress with the progress bar, the email field and the submit button, and
 * submitEmailCompleteEvent decides what happens after a submission. A validation failure that
 * carries details keeps the screen open and shows an inline error. Any other result hides the
 * keyboard where needed, tells the view model to complete or fail the flow, and finishes the
 * activity.
 */
package com.valvatia.idvaas.flow.email

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.afollestad.vvalidator.form
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.flow.fail.toUserReadableVerificationError
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.addErrorClearing
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.showDemoWatermark
import com.valvatia.idvaas.ui.updateProgress
import com.valvatia.idvaas.ui.widget.CivicButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class EmailActivity : BaseActivity(), LocalKoinComponent {
    private val emailViewModel: EmailViewModel by viewModel()
    /**
     * Read lazily from the "ucaNameKey" extra, using "default" when the extra is absent; the same
     * value is submitted with the email and chooses the screen title.
     */
    val ucaName: UCAName by lazy { UCAName.fromString(intent.getStringExtra("ucaNameKey") ?: "default") }

    override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_email)

        showDemoWatermark(findViewById<LinearLayout>(R.id.layoutTop))
        sendViewEvent(R.string.tracking_screen_collection_email)

        // A null progress value is treated as false.
        emailViewModel.showProgress.observe(this, Observer {
            val progressBar = findViewById<ProgressBar>(R.id.progress)
            updateProgress(progressBar,
                listOf(findViewById<TextInputEditText>(R.id.editEmail), findViewById<CivicButton>(R.id.submitEmailButton)), it ?: false)
        })
        emailViewModel.submitEmailCompleteEvent.observe(this, Observer {

            // Only non-null content is acted on; the null branch leaves the screen unchanged.
            when (val result = it?.getContentIfNotHandled()) {
                is Success -> {
                    emailViewModel.completeFlow()
                    finish()
                }
                is Fail -> {
                    // Needs both the interactive-validation code and a non-empty detail list; only
                    // the first detail is shown, translated into readable text. The stored email
                    // is then cleared, and the early return keeps the activity open for another
                    // attempt.
                    if (result.value.errorCode == InternalSDKError.ErrorCode.INTERACTIVE_VALIDATION_ERROR && !result.value.errorDetailList.isNullOrEmpty()) {
                        result.value.errorDetailList?.first()?.let { apiError ->
                            val userReadableError = apiError.toUserReadableVerificationError(this)
                            showEmailError(userReadableError)
                            emailViewModel.clearEmail()
                        }
                        return@Observer
                    }

                    // Only InternalError fails the flow with the error; every other error code
                    // still completes the flow before the screen closes.
                    if(result.value.errorCode == InternalSDKError.ErrorCode.InternalError) {
                        hideKeyboard(findViewById<CivicButton>(R.id.submitEmailButton))
                        emailViewModel.failFlow(result.value)
                        finish()
                    } else {
                        hideKeyboard(findViewById<CivicButton>(R.id.submitEmailButton))
                        emailViewModel.completeFlow()
                        finish()
                    }
                }
                null -> {}
            }
        })

        // The field must be non-empty and a valid email before submitWith runs, and it reads the
        // field's current text at that moment.
        form {
            inputLayout(R.id.editEmailLayout) {
                isNotEmpty().description(getString(R.string.error_required_field))
                isEmail().description(getString(R.string.error_invalid_email))
            }
            submitWith(R.id.submitEmailButton) {
                emailViewModel.submitEmail(ucaName, findViewById<TextInputEditText>(R.id.editEmail).text.toString())
            }
        }

        addErrorClearing(findViewById<TextInputEditText>(R.id.editEmail), findViewById<TextInputLayout>(R.id.editEmailLayout))

        // UCAName.Email gets the email title; any other name gets the contact-email title.
        findViewById<TextView>(R.id.screenTitle).text = if (ucaName == UCAName.Email) getString(R.string.email_flow_title) else getString(R.string.contact_email_flow_title)
    }

    override fun onBackPressed() {
        // While progress shows as true, a back press is ignored, with no dialog and no super call.
        // Otherwise leaving needs confirmation, and the tracking event and view-model notice are
        // sent before super.onBackPressed().
        if (emailViewModel.showProgress.value != true) {
            showConfirmExitDialog {
                Analytics.sendEvent(getString(R.string.tracking_cancel_email))
                emailViewModel.onBackPressed()
                super.onBackPressed()
            }
        }
    }

    private fun showEmailError(message: String) {
        // The error is set on the edit text itself, not on its TextInputLayout.
        findViewById<TextInputEditText>(R.id.editEmail).apply {
            error = message
        }
    }

    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the button's window token; flag 0 requests no extra hide behaviour.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
