/*
 * Receives async results: onSuccess with the value, onError with a CredentialWalletError.
 */
package com.valvatia.credentialwallet.interfaces

interface CredentialWalletCallback<T> {
    fun onSuccess(result: T)

    fun onError(error: CredentialWalletError)
}
