/*
 * Stand-in for vvalidator (com.afollestad.vvalidator): not served here; see Form.kt.
 */
package com.afollestad.vvalidator.assertion.input

import android.util.Patterns
import com.afollestad.vvalidator.assertion.Assertion
import com.google.android.material.textfield.TextInputLayout

private val TextInputLayout.text: String get() = editText?.text?.toString() ?: ""

class InputLayoutAssertions {
    /** Passes when the field holds any text. */
    class NotEmptyAssertion : Assertion<TextInputLayout, NotEmptyAssertion>() {
        override fun isValid(view: TextInputLayout): Boolean = view.text.isNotEmpty()
        override fun defaultDescription(): String = "cannot be empty"
    }

    /** Passes when the field holds an e-mail address. */
    class EmailAssertion : Assertion<TextInputLayout, EmailAssertion>() {
        override fun isValid(view: TextInputLayout): Boolean = Patterns.EMAIL_ADDRESS.matcher(view.text).matches()
        override fun defaultDescription(): String = "must be a valid email address"
    }
}
