/*
 * Loads the named mock through the user-input-flow loader and parses its JSON with Gson as an
 * IdentityResolveSummary. On success it passes `promise` to processIdentityResolveSummary. A
 * failed load or a null parse rejects `promiseErr` with the code "asyncResolve" and no throwable,
 * so success and failure can settle different promises.
 */
package com.valvatia.identity.rn.sdk

import com.valvatia.identity.IdentityResolveSummary
import com.valvatia.identity.rn.sdk.mock.MOCK_NAME
import com.valvatia.identity.rn.sdk.mock.MockResponseLoaderUserInputFlowImplementation
import com.valvatia.idvaas.shared.util.Success
import com.facebook.react.bridge.Promise
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

internal suspend fun CivicIdentityModule.asyncResolveMockValue(
    mockResponseLoader: MockResponseLoaderUserInputFlowImplementation,
    mockName: String,
    promise: Promise,
    promiseErr: Promise,
) {
    when (val result = mockResponseLoader.start(hashMapOf(MOCK_NAME to mockName))) {
        is Success -> {
            // Gson returns null for empty input, which takes the reject branch; malformed JSON
            // throws instead and leaves this function without settling either promise.
            Gson().fromJson<IdentityResolveSummary>(result.value)?.run {
                this@asyncResolveMockValue.processIdentityResolveSummary(promise, this)
            } ?: run {
                promiseErr.reject(
                    "asyncResolve",
                    "asyncResolve method",
                    null as Throwable?
                )
            }
        }
        else -> {
            promiseErr.reject(
                "asyncResolve",
                "asyncResolve method",
                null as Throwable?
            )
        }
    }
}
