package com.valvatia.idvaas.flow

/**
 * Stores the given result and marks the label before re-entering the wait.
 */
internal class WaitAndCheckResultForEnrollmentAndAuthenticationResume<T>(
    private val flowManager: FlowManager
) {
    var result: Any? = null
    var label: Int = 0

    suspend operator fun invoke(result: Any?): Any? {
        this.result = result
        // The sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        // Both arguments are null; the stored result is not passed on.
        return flowManager.waitAndCheckResultForEnrollmentAndAuthentication(null, null)
    }
}
