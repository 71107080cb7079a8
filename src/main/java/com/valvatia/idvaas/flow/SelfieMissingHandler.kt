/*
 * Ignores the error it is given and puts a fixed missing-bitmap message under the "selfie" key,
 * returning the key's previous message or null.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError

 internal class SelfieMissingHandler(private val errors: MutableMap<String, String>) : (InternalSDKError) -> String? {
    override fun invoke(error: InternalSDKError): String? {
        return errors.put("selfie", "Selfie bitmap is missing")
    }
}
