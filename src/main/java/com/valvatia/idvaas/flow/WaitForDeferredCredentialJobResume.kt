package com.valvatia.idvaas.flow

/**
 * Stores the result and marks the label; waitForDeferredCredentialJob gets no arguments.
 */
internal class WaitForDeferredCredentialJobResume(
    private val flowManager: FlowManager
) {
    var result: Any? = null
    var label: Int = 0

    suspend operator fun invoke(result: Any?): Any? {
        this.result = result
        // The sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        return flowManager.waitForDeferredCredentialJob()
    }
}
