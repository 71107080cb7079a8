/*
 * Loads a named mock credential response and sends it through the module's normal handling. A
 * Success from the loader carries raw JSON, which Gson decodes into a CredentialResponse, and
 * module.processCredentialResponse then settles promise. A failed load or a null decode rejects
 * rejectPromise instead.
 */
package com.valvatia.identity.rn.sdk

import com.valvatia.identity.CredentialResponse
import com.valvatia.identity.rn.sdk.mock.MOCK_NAME
import com.valvatia.identity.rn.sdk.mock.MockResponseLoaderUserInputFlowImplementation
import com.valvatia.idvaas.shared.util.Success
import com.facebook.react.bridge.Promise
import com.github.salomonbrys.kotson.isWildcard
import com.github.salomonbrys.kotson.removeTypeWildcards

import java.lang.reflect.ParameterizedType

internal suspend fun getMockCredentialResponse(mockResponseLoader: MockResponseLoaderUserInputFlowImplementation,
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
        val typeToken = object : com.google.gson.reflect.TypeToken<CredentialResponse>() {}
        // A wildcard parameterized type falls back to its raw type, and any other type has its
        // wildcards removed by kotson, so Gson receives a concrete type to decode into.
        val type =
            if (typeToken.type is ParameterizedType && (typeToken.type as ParameterizedType).isWildcard()) (typeToken.type as ParameterizedType).rawType else removeTypeWildcards(typeToken.type)
        val credentialResponse = gson.fromJson<Any?>(rawJson, type) as CredentialResponse?

        if (credentialResponse != null) {
            module.processCredentialResponse(promise, credentialResponse)
        } else {
            // Both failure paths reject with the same code, the same message and a null throwable,
            // so the caller cannot tell them apart.
            rejectPromise.reject("asyncListCredentialsError", "asyncListCredentials method", null as Throwable?)
        }
    } else {
        rejectPromise.reject("asyncListCredentialsError", "asyncListCredentials method", null as Throwable?)
    }
}
