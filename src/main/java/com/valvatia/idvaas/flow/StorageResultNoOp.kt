/*
 * Ignores a storage result and returns Unit, so the chain's success type matches.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

object StorageResultNoOp : (Result<String, InternalSDKError>) -> Unit {
    override fun invoke(it: Result<String, InternalSDKError>) {
    }
}
