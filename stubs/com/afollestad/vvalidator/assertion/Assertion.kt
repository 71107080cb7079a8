/*
 * Stand-in for vvalidator (com.afollestad.vvalidator): not served here; see Form.kt.
 */
package com.afollestad.vvalidator.assertion

import android.view.View

/** One check of a view; description is the error shown when it fails. */
abstract class Assertion<IV : View, A : Assertion<IV, A>> {
    var description: String? = null
        private set

    abstract fun isValid(view: IV): Boolean

    abstract fun defaultDescription(): String

    fun description(value: String): Assertion<IV, A> {
        description = value
        return this
    }

    fun errorText(): String = description ?: defaultDescription()
}
