package com.valvatia.wallet.backup.auth

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential

/**
 * Implementations report the credential or the failure through the callback, not through a return
 * value.
 */
interface Authenticator {

    /**
     * Determine and return GoogleAccountCredential for a given scope.
     */
    fun getCredentialForScope(scope: String, callback: (GoogleAccountCredential?, Exception?) -> Unit)
}
