/*
 * Age check for a text field: passes only if the typed date of birth plus the given number of
 * years is strictly before today.
 */
package com.valvatia.idvaas.validation

import com.afollestad.vvalidator.assertion.Assertion
import com.afollestad.vvalidator.assertion.input.InputLayoutAssertions
import com.valvatia.idvaas.flow.dob.toDobLocalDate
import com.google.android.material.textfield.TextInputLayout
import org.joda.time.LocalDate

class DateOlderThanAssertion(val years: Int) :
    Assertion<TextInputLayout, InputLayoutAssertions.NotEmptyAssertion>() {

    override fun defaultDescription(): String = ""

    override fun isValid(view: TextInputLayout): Boolean {
        val date = view.editText?.text.toString()
        val localDate = date.toDobLocalDate()
        // On the anniversary itself the shifted date equals today, so the check fails until the
        // next day.
        return localDate.plusYears(years).isBefore(LocalDate.now())
    }

}
