/*
 * Records an error's message under the "selfie" key of a shared error map and returns the message
 * that key held before, or null.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError

 internal class SelfieErrorMessageHandler(private val errors: MutableMap<String, String>) : (InternalSDKError) -> String? {
    override fun invoke(error: InternalSDKError): String? {
        return errors.put("selfie", error.message)
    }
}
