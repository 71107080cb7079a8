/*
 * Stores the error's message under "backSignedUrl" in the shared errors map and returns the value
 * it replaced, or null.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError

class BackUrlErrorRecorder(
    private val errors: MutableMap<String, String>
) : (InternalSDKError) -> String? {
    override fun invoke(it: InternalSDKError): String? {
        return errors.put("backSignedUrl", it.message)
    }
}
