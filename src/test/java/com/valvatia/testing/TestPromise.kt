/*
 * Implements the React Native Promise for tests. Each resolve or reject overload records its
 * arguments and counts down a one-shot latch, so a test can poll isSettled in a wait loop or block
 * in await. A rejection always sets code, using "EUNSPECIFIED" when none is given, so isResolved
 * is false even after a reject with no arguments.
 */
package com.valvatia.testing

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A promise as the JS host hands it to a @ReactMethod: records how it was settled. */
class TestPromise : Promise {
    /**
     * Count of one: the first settle releases waiters. Later settles leave the latch at zero but
     * overwrite the recorded fields.
     */
    private val settled = CountDownLatch(1)
    var value: Any? = null
    var code: String? = null
    var message: String? = null
    var error: Throwable? = null
    /**
     * True only once settled with no code, message or error recorded, which only resolve leaves.
     */
    val isResolved get() = settled.count == 0L && code == null && message == null && error == null
    val isSettled get() = settled.count == 0L

    /** Waits (for background work) until the promise is settled. */
    fun await(seconds: Long = 20): TestPromise {
        // Throws IllegalStateException if nothing settles within the timeout.
        check(settled.await(seconds, TimeUnit.SECONDS)) { "promise not settled" }
        return this
    }

    override fun resolve(value: Any?) { this.value = value; settled.countDown() }
    override fun reject(code: String?, message: String?) = settle(code, message, null)
    override fun reject(code: String?, throwable: Throwable?) = settle(code, null, throwable)
    override fun reject(code: String?, message: String?, throwable: Throwable?) = settle(code, message, throwable)
    override fun reject(throwable: Throwable?) = settle(null, null, throwable)
    /**
     * The userInfo overloads drop userInfo and record only their other arguments.
     */
    override fun reject(throwable: Throwable?, userInfo: WritableMap) = settle(null, null, throwable)
    override fun reject(code: String?, userInfo: WritableMap) = settle(code, null, null)
    override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap) = settle(code, null, throwable)
    override fun reject(code: String?, message: String?, userInfo: WritableMap) = settle(code, message, null)
    override fun reject(message: String?) = settle(null, message, null)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap) = settle(code, message, throwable)

    private fun settle(code: String?, message: String?, throwable: Throwable?) {
        this.code = code ?: "EUNSPECIFIED"
        // With no message, the throwable's message is recorded instead, so error text shows up in
        // check failures.
        this.message = message ?: throwable?.message
        this.error = throwable
        settled.countDown()
    }
}
