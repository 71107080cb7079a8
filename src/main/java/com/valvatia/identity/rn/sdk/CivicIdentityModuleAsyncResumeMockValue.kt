/*
 * Loads the named mock through the user-input-flow loader and parses its JSON with Gson as an
 * IdentityReplyResponse. On success it passes the response to processIdentityReplyResponse, tagged
 * "asyncResume", with `promise`. A failed load or a null parse rejects `promiseErr` with no
 * throwable instead.
 */
package com.valvatia.identity.rn.sdk

import com.valvatia.identity.IdentityReplyResponse
import com.valvatia.identity.rn.sdk.mock.MOCK_NAME
import com.valvatia.identity.rn.sdk.mock.MockResponseLoaderUserInputFlowImplementation
import com.valvatia.idvaas.shared.util.Success
import com.facebook.react.bridge.Promise
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

internal suspend fun CivicIdentityModule.asyncResumeMockValue(
    mockResponseLoader: MockResponseLoaderUserInputFlowImplementation,
    mockName: String,
    promise: Promise,
    promiseErr: Promise,
) {
    when (val result = mockResponseLoader.start(hashMapOf(MOCK_NAME to mockName))) {
        is Success -> {
            // Empty JSON parses to null and reaches the reject branch below, while malformed JSON
            // throws out of this suspend function.
            Gson().fromJson<IdentityReplyResponse>(result.value)?.run {
                this@asyncResumeMockValue.processIdentityReplyResponse(
                    "asyncResume",
                    promise,
                    this
                )
            } ?: run {
                promiseErr.reject("asyncResume", "asyncResume method", null as Throwable?)
            }
        }
        else -> {
            promiseErr.reject(
                "asyncResume",
                "asyncResume method",
                null as Throwable?
            )
        }
    }
}
