/*
 * Hands an IdentityResolveSummary to its callback when launched as a coroutine block; the scope
 * argument is unused.
 */
package com.valvatia.identity

import kotlinx.coroutines.CoroutineScope

internal class ResolveCallbackAction(
    private val callback: IdentityResultCallback<IdentityResolveSummary>,
    private val summary: IdentityResolveSummary,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback.complete(summary)
    }
}
