/*
 * Stand-in for vvalidator (com.afollestad.vvalidator), a form-validation library: not served here.
 * Only the members the project calls. The checks are real: on a click of the submit view every
 * field runs its assertions in order, the first one that fails shows its description as the
 * field's error, and the submit action runs only when every field passes.
 */
package com.afollestad.vvalidator

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import com.afollestad.vvalidator.field.input.InputLayoutField
import com.google.android.material.textfield.TextInputLayout

/** Builds a form on views of this activity. */
fun Activity.form(builder: Form.() -> Unit): Form = Form(this).apply(builder)

class Form(private val activity: Activity) {
    private val fields = mutableListOf<InputLayoutField>()

    /** Adds the TextInputLayout with this id, with the assertions the builder adds. */
    fun inputLayout(@IdRes id: Int, builder: InputLayoutField.() -> Unit): InputLayoutField =
        InputLayoutField(activity.findViewById<TextInputLayout>(id)).apply(builder).also { fields.add(it) }

    /** Every field is checked (so each shows its own error); true when all pass. */
    fun validate(): Boolean = fields.map { it.validate() }.all { it }

    /** A click on the view with this id validates the form and, when it passes, runs onSubmit. */
    fun submitWith(@IdRes id: Int, onSubmit: () -> Unit) {
        activity.findViewById<View>(id).setOnClickListener {
            if (validate()) onSubmit()
        }
    }
}
