/*
 * Generic callback whose complete method receives a single response of type T.
 */
package com.valvatia.identity

interface IdentityResultCallback<T> {
    fun complete(response: T)
}
