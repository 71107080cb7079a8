/*
 * Wraps a ready authentication response as a suspending action that hands it to the callback when
 * run, ignoring the scope.
 */
package com.valvatia.identity

import kotlinx.coroutines.CoroutineScope

class AuthenticationCompletion(
    private val callback: IdentityResultCallback<AuthenticationResponse>,
    private val response: AuthenticationResponse,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = callback.complete(response)
}
