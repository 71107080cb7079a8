/*
 * Coroutine body that runs the manager's enrollment and stores the returned result as
 * enrollmentOrAuthenticationResult.
 */
package com.valvatia.idvaas.flow

import kotlinx.coroutines.CoroutineScope

internal class EnrollIfNotEnrolledTask(private val manager: FlowManager) : suspend CoroutineScope.() -> Unit {

    override suspend operator fun invoke(p1: CoroutineScope) {
        manager.enroll().also {
            manager.enrollmentOrAuthenticationResult = it
        }
    }

}
