/*
 * Collects a phone number on one screen and hands it to PhoneNumberViewModel. At startup the
 * country is picked from the SIM region or the device locale, and the user can change it later
 * through a country dialog; each country gets its own live formatter on the input. The form checks
 * that the field is non-empty and valid for the current country, then submits the digits-only
 * number. The view model's progress LiveData drives the busy state and blocks back navigation. Its
 * completion event either finishes the flow, shows a field error and clears the number, or fails
 * the flow.
 */
package com.valvatia.idvaas.flow.phone

import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.afollestad.vvalidator.form
import com.valvatia.Countries.COUNTRIES
import com.valvatia.Countries.getCountryForIso
import com.valvatia.Country
import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.flow.fail.toUserReadableVerificationError
import com.valvatia.idvaas.shared.error.InternalSDKError.ErrorCode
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
import com.valvatia.idvaas.ui.widget.DialogChooseCountry
import com.valvatia.idvaas.validation.isPhoneNumber
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject

/**
 * Implementing OnChooseCountryListener lets DialogChooseCountry report the user's pick through
 * setCountry.
 */
internal class PhoneNumberActivity : BaseActivity(), DialogChooseCountry.OnChooseCountryListener, LocalKoinComponent {
    private val telephonyManager: TelephonyManager by inject()

    internal val phoneNumberViewModel: PhoneNumberViewModel by viewModel()
    /**
     * Shared by the validator and phoneNumber; it holds the first country only until
     * populateCountryCode runs.
     */
    internal var selectedCountry: Country = COUNTRIES.first()
    /**
     * Keeps the active formatter so setCountry can detach it before attaching the next one.
     */
    private var phoneFormatting: PhoneNumberFormattingTextWatcher? = null

    override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_phone_number)
        showDemoWatermark(findViewById<LinearLayout>(R.id.layoutTop))
        sendViewEvent(R.string.tracking_screen_collection_phone)

        // A null progress value is treated as false; the listed inputs and the submit button are
        // passed to updateProgress together with the spinner.
        phoneNumberViewModel.showProgress.observe(this) { show: Boolean? ->
            updateProgress(findViewById<ProgressBar>(R.id.progress),
                listOf<TextView>(
                    findViewById(R.id.editCountryCode),
                    findViewById(R.id.textviewChangeCountry),
                    findViewById<TextInputEditText>(R.id.editPhoneNumber),
                    findViewById<CivicButton>(R.id.submitPhoneButton)
                ),
                show ?: false
            )
        }

        phoneNumberViewModel.submitPhoneNumberCompleteEvent.observe(this) { event ->
            event?.let {
                // When getContentIfNotHandled yields null, handling stops, so an event whose
                // content was already taken is skipped.
                val result = event.getContentIfNotHandled() ?: return@observe

                when (result) {
                    is Success -> {
                        phoneNumberViewModel.completeFlow()
                        finish()
                    }
                    is Fail -> {
                        val inputErrors = result.value
                        // For an interactive validation error with at least one detail, only the
                        // first detail is shown on the field; the number is cleared and the screen
                        // stays open.
                        if (inputErrors.errorCode == ErrorCode.INTERACTIVE_VALIDATION_ERROR && !inputErrors.errorDetailList.isNullOrEmpty()) {
                            showPhoneNumberError((inputErrors.errorDetailList?.first() ?: return@observe).toUserReadableVerificationError(this))
                            phoneNumberViewModel.clearPhoneNumber()
                        } else if (result.value.errorCode == ErrorCode.InternalError) {
                            findViewById<CivicButton>(R.id.submitPhoneButton).hideKeyboard()
                            phoneNumberViewModel.failFlow(result.value)
                            finish()
                        } else {
                            findViewById<CivicButton>(R.id.submitPhoneButton).hideKeyboard()
                            phoneNumberViewModel.completeFlow()
                            finish()
                        }
                    }
                }
            }
        }

        findViewById<TextInputEditText>(R.id.editPhoneNumber).requestFocus()

        /* Setup Form Validation */
        form {
            // isPhoneNumber takes a lambda, so each check reads selectedCountry as it stands at
            // validation time, not at onCreate.
            inputLayout(R.id.editPhoneNumberLayout) {
                isNotEmpty().description(getString(R.string.error_required_field))
                isPhoneNumber { selectedCountry }
                    .description(getString(R.string.error_invalid_phone_number))
            }
            // The number is built from the field and country current when the form submits.
            submitWith(R.id.submitPhoneButton) {
                phoneNumberViewModel.submitPhoneNumber(phoneNumber)
            }
        }

        findViewById<TextView>(R.id.textviewChangeCountry).setOnClickListener { changeCountry() }
        findViewById<TextView>(R.id.editCountryCode).setOnClickListener { changeCountry() }
        // The country is chosen only after the click listeners are set, and the number field is
        // still empty at this point in onCreate.
        populateCountryCode()

        findViewById<TextInputEditText>(R.id.editPhoneNumber).run {
            addErrorClearing(this, this@PhoneNumberActivity.findViewById<TextInputLayout>(R.id.editPhoneNumberLayout))
        }
    }

    /**
     * Trims the text and then drops every non-digit, including the formatter's spacing and
     * punctuation, e.g. "(555) 123-4567" becomes "5551234567".
     */
    private val unformattedPhoneNumber get() = findViewById<TextInputEditText>(R.id.editPhoneNumber).text.toString().trim().replace("\\D".toRegex(), "")
    /**
     * For example, alpha2 "US", dialCode 1 and that input give PhoneNumber("US", "1",
     * "5551234567").
     */
    internal val phoneNumber get() = PhoneNumber(selectedCountry.alpha2, selectedCountry.dialCode.toString(), unformattedPhoneNumber)

    /**
     * Autoload and set user region (country). If the user has start entering a number, don't change country on them.
     */
    private fun populateCountryCode() {
        // getCountryCodeForRegion returns 0 for a region the library does not know, which triggers
        // the locale fallback.
        val userRegion = telephonyManager.simCountryIso.uppercase(Locale.getDefault()).let {
            if (PhoneNumberUtil.getInstance().getCountryCodeForRegion(it) == 0) { // SIM region unknown to the phone number library, fall back to the device locale
                Locale.getDefault().country
            } else {
                it
            }
        }
        // The country is only auto-set while the field is empty; if no Country matches the region,
        // the first entry is used.
        if (findViewById<TextInputEditText>(R.id.editPhoneNumber).text.isNullOrEmpty()) {
            setCountry(getCountryForIso(userRegion) ?: COUNTRIES.first())
        }
    }

    /**
     * Called both by the country dialog and by populateCountryCode; it updates the shared
     * selectedCountry before any later validation reads it.
     */
    override fun setCountry(country: Country) {
        selectedCountry = country
        findViewById<TextView>(R.id.textviewCountryName).text = country.name
        findViewById<TextView>(R.id.editCountryCode).text = country.displayDialCode
        findViewById<TextInputEditText>(R.id.editPhoneNumber).requestFocus()
        // Drop the previous country's formatter so only one is active
        phoneFormatting?.let { findViewById<TextInputEditText>(R.id.editPhoneNumber).removeTextChangedListener(it) }
        // The new watcher formats input by the rules of the chosen country's alpha2 region.
        phoneFormatting = PhoneNumberFormattingTextWatcher(country.alpha2)
        findViewById<TextInputEditText>(R.id.editPhoneNumber).addTextChangedListener(phoneFormatting)
    }

    private fun changeCountry() {
        DialogChooseCountry(this, this, COUNTRIES, false).show()
    }

    override fun onBackPressed() {
        // don't allow back if we are processing
        if (phoneNumberViewModel.showProgress.value == true) return

        // Only when the user confirms does the screen send the cancel event, tell the view model,
        // and then run the default back handling.
        showConfirmExitDialog {
            Analytics.sendEvent(getString(R.string.tracking_cancel_phone))
            phoneNumberViewModel.onBackPressed()
            super.onBackPressed()
        }
    }

    private fun showPhoneNumberError(message: String) {
        // The error is set on the EditText itself, not on the TextInputLayout that the form rules
        // target.
        findViewById<TextInputEditText>(R.id.editPhoneNumber).error = message
    }

    /**
     * Hide the soft keyboard from this view's window.
     */
    fun View.hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(windowToken, 0)
    }
}
