/*
 * Stand-in for vvalidator (com.afollestad.vvalidator): not served here; see Form.kt.
 */
package com.afollestad.vvalidator.field.input

import com.afollestad.vvalidator.assertion.Assertion
import com.afollestad.vvalidator.assertion.input.InputLayoutAssertions
import com.google.android.material.textfield.TextInputLayout

/** A TextInputLayout of a form and its assertions, checked in the order added. */
class InputLayoutField(val view: TextInputLayout) {
    private val assertions = mutableListOf<Assertion<TextInputLayout, *>>()

    fun <A : Assertion<TextInputLayout, *>> assert(assertion: A): A = assertion.also { assertions.add(it) }

    fun isNotEmpty() = assert(InputLayoutAssertions.NotEmptyAssertion())

    fun isEmail() = assert(InputLayoutAssertions.EmailAssertion())

    /** Shows the first failing assertion's description as the error, or clears the error. */
    fun validate(): Boolean {
        val failed = assertions.firstOrNull { !it.isValid(view) }
        view.error = failed?.errorText()
        return failed == null
    }
}
