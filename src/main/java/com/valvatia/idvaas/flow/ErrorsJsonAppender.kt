/*
 * Serialises the collected errors map to JSON with Gson and returns a copy of the given error
 * whose detail list holds only that JSON string.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.google.gson.Gson

class ErrorsJsonAppender(
    private val errors: Map<String, String>
) : suspend (InternalSDKError) -> InternalSDKError {
    override suspend fun invoke(e: InternalSDKError): InternalSDKError {
        val json = Gson().toJson(errors)
        return e.copy(errorDetailList = listOf(json))
    }
}
