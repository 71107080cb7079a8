/*
 * Replaces both contexts with Dispatchers.Unconfined, so coroutines start on the calling thread
 * without dispatching.
 */
package com.valvatia.idvaas.shared

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class TestContextProvider: CoroutineContextProvider() {
    override val main: CoroutineContext = Dispatchers.Unconfined
    override val io: CoroutineContext = Dispatchers.Unconfined
}
