/*
 * Phone check for a text field: prefixes the typed digits with the current country's dial code,
 * parses them with libphonenumber in that country's region and passes only if the number is valid.
 */
package com.valvatia.idvaas.validation

import com.afollestad.vvalidator.assertion.Assertion
import com.afollestad.vvalidator.assertion.input.InputLayoutAssertions
import com.valvatia.Country
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil

class IsPhoneNumberAssertion(val countryCodeProvider: () -> Country) :
    Assertion<TextInputLayout, InputLayoutAssertions.NotEmptyAssertion>() {
    override fun defaultDescription(): String = ""

    override fun isValid(view: TextInputLayout): Boolean {
        val phoneUtil = PhoneNumberUtil.getInstance()
        // Read on every check, so a newly chosen country applies at once.
        val countryCode = countryCodeProvider()

        return try {
            val numberProto = phoneUtil.parse(countryCode.displayDialCode + view.editText?.text.toString(), countryCode.alpha2)
            phoneUtil.isValidNumber(numberProto)
        } catch (e: Exception) {
            false
        }
    }
}
