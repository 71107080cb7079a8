/*
 * An EditText whose input connection turns a one-character backward delete from the soft keyboard
 * into DEL key down and up events. Key listeners on the field therefore see these deletes as key
 * presses. All other delete requests pass through unchanged.
 */
package com.valvatia.idvaas.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

class CivicEditText : AppCompatEditText {

    // Turns a single-character backward delete into DEL key down/up events
    private inner class CustomInputConnection(target: InputConnection?, mutable: Boolean) : InputConnectionWrapper(target, mutable) {
        /**
         * Example: beforeLength 1 and afterLength 0 sends DEL down, and then DEL up only if the
         * down was accepted, because of the && short-circuit. beforeLength 2 is handed to the
         * wrapped connection.
         */
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            return if (beforeLength == 1 && afterLength == 0) {
                this.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        this.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
            } else super.deleteSurroundingText(beforeLength, afterLength)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // Wraps whatever the base class returns, null included. mutable true allows the target to
        // be replaced later.
        return CustomInputConnection(super.onCreateInputConnection(outAttrs), true)
    }
}
