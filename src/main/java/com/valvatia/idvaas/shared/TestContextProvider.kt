package com.valvatia.idvaas.shared

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Unconfined starts coroutines on the calling thread, keeping tests synchronous.
 */
class TestContextProvider: CoroutineContextProvider() {
    override val Main: CoroutineContext = Dispatchers.Unconfined
    override val IO: CoroutineContext = Dispatchers.Unconfined
}
