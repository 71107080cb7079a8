/*
 * Runs the capture's initialize as a suspending action; the coroutine scope passed in is not used.
 */
package com.valvatia.identity

import com.valvatia.idvaas.InternalIdentityCapture
import kotlinx.coroutines.CoroutineScope

class InternalIdentityCaptureInitializer(
    private val capture: InternalIdentityCapture,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        capture.initialize()
    }
}
