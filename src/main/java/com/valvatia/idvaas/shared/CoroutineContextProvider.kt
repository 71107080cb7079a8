/*
 * Supplies the main and IO coroutine contexts lazily; subclasses can override both, as tests do.
 */
package com.valvatia.idvaas.shared

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

open class CoroutineContextProvider {
    open val main: CoroutineContext by lazy { Dispatchers.Main }
    open val io: CoroutineContext by lazy { Dispatchers.IO }
}
