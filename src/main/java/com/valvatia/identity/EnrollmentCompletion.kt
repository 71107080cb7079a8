/*
 * Wraps a ready enrollment response as a suspending action that hands it to the callback when run,
 * ignoring the scope.
 */
package com.valvatia.identity

import kotlinx.coroutines.CoroutineScope

class EnrollmentCompletion(
    private val callback: IdentityResultCallback<EnrollmentResponse>,
    private val response: EnrollmentResponse,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = callback.complete(response)
}
