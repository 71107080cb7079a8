/*
 * Deferred action that, when invoked with Unit, stores the given identity auth id under its
 * storage key through the manager's data storage.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class SetIdentityAuthIdAction(private val manager: FlowManager, private val identityAuthId: String) :
    (Unit) -> Result<String, InternalSDKError> {
    override fun invoke(it: Unit): Result<String, InternalSDKError> =
        manager.dataStorageInterface.setWithStorageKey(StorageKey.IDENTITY_AUTH_ID, identityAuthId)
}
