/*
 * Callback that accepts FlowControlData and does nothing with it.
 */
package com.valvatia.idvaas.flow

object ResumeNoOpCallback : (FlowControlData) -> Unit {
    override fun invoke(it: FlowControlData) {
    }
}
