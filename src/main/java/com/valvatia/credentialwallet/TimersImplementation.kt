package com.valvatia.credentialwallet

import android.util.SparseArray
import com.valvatia.credentialwallet.util.Timer
import com.valvatia.idvaas.shared.CoroutineContextProvider
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSObject
import timber.log.Timber

/**
 * This class provides the JavaScript timer functions (setTimeout, clearTimeout,
 * setInterval, clearInterval) to a JavaScript context.
 */
class TimersImplementation : JSObject() {
    /**
     * Shared by every context this is registered into, so ids never repeat within a process and
     * timeouts and intervals share one id space.
     */
    companion object {
        private val timers = SparseArray<Timer>()
        private var counter = 1
        private val functions = SparseArray<JSFunction>()

        // Total running time of an interval timer, in milliseconds
        private const val TIMEOUT = 600000

        /**
         * Launch a timer with the delay given and call the callback
         * @param callback the function to run when the timer elapses
         * @param millis the delay before the callback is ever run
         */
        fun setTimeout(
                callback: JSFunction,
                millis: Int
        ): Int {
            val id = counter++
            var timeout = millis
            // A zero delay is raised to 1 ms, so setTimeout(f, 0) is scheduled as Timer(1, 1).
            if (timeout == 0) timeout++
            Timber.d("setTimeout Called, delay = $timeout, callback = $callback")
            // Total time equals the tick length, so the callback runs from onFinish, not onTick.
            val timer = Timer(timeout, timeout)
            timers.put(id, timer)
            timer.start(
                    onTick = { },
                    onFinish = {
                        Timber.d("Timer setTimeout finish event firing: $callback")
                        callback.apply(null, null)
                    },
                    contextProvider = CoroutineContextProvider().io
            )
            return id
        }

        /**
         * Cancel the timer identified by the id
         * @param id the timer id to cancel
         */
        fun clearTimeout(
                id: Int
        ) {
            Timber.d("clearTimeout Called")
            // An id already cleared, or never issued, has nothing to cancel.
            timers.get(id)?.cancel()
            timers.delete(id)
        }

        /**
         * Launch a new interval timer with the supplied value, calling the callback on each tick
         * @param callback the function to run on each time tick
         * @param millis value giving the delay between each tick of the timer
         */
        fun setInterval(
                callback: JSFunction,
                millis: Int
        ): Int {
            val interval = if (millis == 0) millis + 1 else millis
            Timber.d("setInterval Called, delay = $interval")
            val id = counter++
            functions.put(id, callback)
            // Ticks stop after TIMEOUT, e.g. millis = 1000 gives at most 600 calls.
            val timer = Timer(TIMEOUT, interval)
            timer.start(
                    onTick = {
                        Timber.d("Timer setInterval tick event firing: $callback")
                        functions.get(id)?.apply(null, null)
                    },
                    onFinish = { },
                    contextProvider = CoroutineContextProvider().io
            )
            // Stored under the same id as the callback, so clearInterval can cancel both.
            timers.put(id, timer)
            return id
        }

        /**
         * Cancel a timer
         * @param id the timer identified by id to cancel
         */
        fun clearInterval(
                id: Int
        ) {
            Timber.d("clearInterval Called")
            // Cancels and forgets the Timer, then drops the stored callback.
            clearTimeout(id)
            functions.delete(id)
        }

        /**
         * Register the timer functions inside a given context
         * @param jsContext the javascript context running the app
         */
        fun registerTimer(
                jsContext: JSContext
        ) {
            // The string must match the name of the method declared inside, which the library
            // calls from JavaScript.
            val timeout = object : JSFunction(jsContext, "setTimeout") {
                fun setTimeout(callback: JSFunction, millis: Int): Int {
                    return Companion.setTimeout(callback, millis)
                }
            }
            val clearTimeout = object : JSFunction(jsContext, "clearTimeout") {
                fun clearTimeout(id: Int) {
                    Companion.clearTimeout(id)
                }
            }

            val interval = object : JSFunction(jsContext, "setInterval") {
                fun setInterval(callback: JSFunction, millis: Int): Int {
                    return Companion.setInterval(callback, millis)
                }
            }
            val clearInterval = object : JSFunction(jsContext, "clearInterval") {
                fun clearInterval(id: Int) {
                    Companion.clearInterval(id)
                }
            }

            // Installed as globals, so scripts call them like the browser timer functions.
            jsContext.property("setTimeout", timeout)
            jsContext.property("clearTimeout", clearTimeout)
            jsContext.property("setInterval", interval)
            jsContext.property("clearInterval", clearInterval)
        }
    }
}
