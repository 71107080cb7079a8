/*
 * Completes the caller's collection-complete callback with Unit when launched as a coroutine
 * block; the scope is unused.
 */
package com.valvatia.identity

import kotlinx.coroutines.CoroutineScope

internal class ReplyCollectionCompleteAction(
    private val collectionCompleteCallback: IdentityResultCallback<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        collectionCompleteCallback.complete(Unit)
    }
}
