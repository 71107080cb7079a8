/*
 * Delivers arbitrary event objects to typed subscribers through one conflated channel; each on
 * call opens its own flow and keeps only elements of the requested type.
 */
package com.valvatia.idvaas.flow.eventbus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class EventBus{
    // Placeholder initial value; subscribers skip it with drop(1)
    var bus = ConflatedBroadcastChannel<Any>(object {})

    suspend fun send(element: Any) {
        bus.send(element)
    }

    /**
     * A slow collector sees only the newest value because the conflated channel holds one element,
     * and the cast cannot fail after filter.
     */
    inline fun <reified T> on(): Flow<T> = bus.asFlow().drop(1)
        .filter { it is T }
        .map { it as T }

    /**
     * With the default GlobalScope, collection runs until the returned Job is cancelled.
     */
    inline fun <reified T> on(scope: CoroutineScope = GlobalScope, noinline action: suspend (T) -> Unit): Job {
        return scope.launch {
            bus.asFlow().drop(1)
                .filter { it is T }
                .map { it as T }
                .collect {
                    action(it)
                }
        }
    }
}
