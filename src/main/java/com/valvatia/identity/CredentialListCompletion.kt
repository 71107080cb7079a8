/*
 * Defers a credential list result until run, then converts the string-or-error result into a
 * credential response and hands it to the callback.
 */
package com.valvatia.identity

import com.valvatia.idvaas.mapToCredentialResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import kotlinx.coroutines.CoroutineScope

class CredentialListCompletion(
    private val callback: IdentityResultCallback<CredentialResponse>,
    private val result: Result<String, InternalSDKError>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The conversion happens inside invoke, so it runs only when the action is run, not when it is
     * constructed.
     */
    override suspend fun invoke(scope: CoroutineScope) = callback.complete(result.mapToCredentialResponse())
}
