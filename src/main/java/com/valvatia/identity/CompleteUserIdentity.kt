/*
 * Maps an internal result, either a user identity or an InternalSDKError, into a
 * UserIdentityResponse and passes it to the caller's callback.
 */
package com.valvatia.identity

import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.idvaas.mapToUserIdentityResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal suspend fun completeUserIdentity(
    userIdentityResultCallback: IdentityResultCallback<UserIdentityResponse>,
    result: Result<UserIdentity, InternalSDKError>,
) {
    userIdentityResultCallback.complete(
        result.mapToUserIdentityResponse(),
    )
}
