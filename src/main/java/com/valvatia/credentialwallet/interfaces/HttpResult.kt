/*
 * Three callbacks with empty default bodies, so implementers override only the ones they need.
 */
package com.valvatia.credentialwallet.interfaces

interface HttpResult {
    fun httpError(unique : Any, status : Any, error : Any) {

    }

    fun httpProgress(unique : Any, loaded : Any, total : Any) {

    }

    fun httpSuccess(unique : Any, status : Any, response : Any) {

    }
}
