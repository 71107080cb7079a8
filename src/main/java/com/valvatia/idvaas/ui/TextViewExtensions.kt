/*
 * Toggles a TextView between its text and a masked form, keeping the plain text in the view's tag
 * while masked.
 */
package com.valvatia.idvaas.ui

import android.widget.TextView

fun TextView.toggleMask() {

    val tag = this.tag as? String
    val isShowingPlainText: Boolean = tag == null || tag.isEmpty()

    if (isShowingPlainText) {
        setTag(text)

        // Spaces are kept, so word lengths stay visible.
        val maskedText = text.toString().toCharArray()
            .map { char ->
                if (char == ' ') char.toString() else "$DOT"
            }.fold("") { acc, str ->
                "${acc}$str"
            }

        text = maskedText
    } else {
        text = tag as? CharSequence
        setTag("")
    }

}
