package com.valvatia.credentialwallet.util

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Counts down totalMs on the given coroutine context, calling onTick every tickMs before the end
 * and onFinish once totalMs has passed. cancel stops it; no callback runs after that.
 */
class Timer(private val totalMs: Int, private val tickMs: Int) {
    private var job: Job? = null

    fun start(onTick: () -> Unit, onFinish: () -> Unit, contextProvider: CoroutineContext) {
        job = GlobalScope.launch(contextProvider) {
            var elapsed = 0
            while (elapsed + tickMs < totalMs) {
                delay(tickMs.toLong())
                elapsed += tickMs
                onTick()
            }
            delay((totalMs - elapsed).toLong())
            onFinish()
        }
    }

    fun cancel() {
        job?.cancel()
    }
}
