/*
 * Completes the given collection-complete callback with Unit, the same body as
 * ReplyCollectionCompleteAction.
 */
package com.valvatia.identity

import kotlinx.coroutines.CoroutineScope

internal class ResumeCollectionCompleteAction(
    private val collectionCompleteCallback: IdentityResultCallback<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        collectionCompleteCallback.complete(Unit)
    }
}
