package com.valvatia.verify

/***
 * Callback interface used to handle the result of a verification
 */
interface VerifyResultCallback<T> {
    /**
     * Callback for verification result
     */
    fun complete(outcome: T)
}
