package com.valvatia.identity.rn.sdk.mock

import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.util.Success
import com.facebook.react.bridge.Promise
import com.github.salomonbrys.kotson.typeToken
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

val MOCK = "mock"
val MOCK_NAME = "mockName"

/**
 * Loads the mock named mockName and parses its JSON into T. fail runs when the load is not a
 * Success or Gson returns null.
 */
internal inline fun <reified T : Any> getMockValue(
    coroutineContextProvider: CoroutineContextProvider,
    mockResponseLoaderUserInputFlowImplementation: MockResponseLoaderUserInputFlowImplementation,
    mockName: String,
    crossinline success: (T) -> Unit,
    crossinline fail: () -> Unit
) {
    // success and fail run on the io context, not on the caller's thread.
    GlobalScope.launch(coroutineContextProvider.io) {
        val result = mockResponseLoaderUserInputFlowImplementation.start(
            hashMapOf(
                MOCK_NAME to mockName
            )
        )
        (result as? Success)?.run {
            // Typed as nullable, so an empty field (which Gson reads as null) takes the fail branch
            Gson().fromJson<T?>(value, typeToken<T>())?.run {
                success(this)
            } ?: fail()
        } ?: fail()
    }
}

/**
 * Promise form: a mock that is not loaded or does not parse rejects the promise with the mock's
 * name.
 */
internal inline fun <reified T : Any> getMockValue(
    coroutineContextProvider: CoroutineContextProvider,
    mockResponseLoaderUserInputFlowImplementation: MockResponseLoaderUserInputFlowImplementation,
    mockName: String,
    promise: Promise,
    crossinline success: (T) -> Unit
) = getMockValue<T>(coroutineContextProvider, mockResponseLoaderUserInputFlowImplementation, mockName, success) {
    promise.reject(mockName, "$mockName method")
}
