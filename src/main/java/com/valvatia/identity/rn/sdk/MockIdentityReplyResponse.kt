/*
 * Loads a named mock identity reply and sends it through the module's normal handling. A Success
 * from the loader carries raw JSON, which Gson decodes into an IdentityReplyResponse, and
 * module.processIdentityReplyResponse then settles promise under the name asyncReply. A failed
 * load or a null decode rejects rejectPromise instead.
 */
package com.valvatia.identity.rn.sdk

import com.valvatia.identity.IdentityReplyResponse
import com.valvatia.identity.rn.sdk.mock.MOCK_NAME
import com.valvatia.identity.rn.sdk.mock.MockResponseLoaderUserInputFlowImplementation
import com.valvatia.idvaas.shared.util.Success
import com.facebook.react.bridge.Promise
import com.github.salomonbrys.kotson.isWildcard
import com.github.salomonbrys.kotson.removeTypeWildcards

import java.lang.reflect.ParameterizedType

internal suspend fun getMockIdentityReplyResponse(mockResponseLoader: MockResponseLoaderUserInputFlowImplementation,
                                      mockName: String,
                                      module: CivicIdentityModule,
                                      promise: Promise,
                                      rejectPromise: Promise) {

    val input = hashMapOf<String, Any>()
    input[MOCK_NAME] = mockName
    val mockResult = mockResponseLoader.start(input)
    if (mockResult is Success) {
        val rawJson = mockResult.value
        val gson = com.google.gson.Gson()
        val typeToken = object : com.google.gson.reflect.TypeToken<IdentityReplyResponse>() {}
        val type =
            if (typeToken.type is ParameterizedType && (typeToken.type as ParameterizedType).isWildcard()) (typeToken.type as ParameterizedType).rawType else removeTypeWildcards(typeToken.type)
        val identityReplyResponse = gson.fromJson<Any?>(rawJson, type) as IdentityReplyResponse?

        if (identityReplyResponse != null) {
            module.processIdentityReplyResponse("asyncReply", promise, identityReplyResponse)
        } else {
            rejectPromise.reject("asyncReply", "asyncReply method", null as Throwable?)
        }
    } else {
        // Both failure paths reject with the code asyncReply, the same message and a null
        // throwable, so they look identical to the caller.
        rejectPromise.reject("asyncReply", "asyncReply method", null as Throwable?)
    }
}
