/*
 * Single-method callback receiving an outcome of type T.
 */
package com.valvatia.verify

interface VerifyStatusCallback<T> {
    fun complete(outcome: T)
}
