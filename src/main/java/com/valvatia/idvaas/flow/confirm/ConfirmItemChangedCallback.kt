/*
 * Lets a detail row report whether its value was edited.
 */
package com.valvatia.idvaas.flow.confirm

interface ConfirmItemChangedCallback {

    fun valueChanged(name: String, changed: Boolean)
}
