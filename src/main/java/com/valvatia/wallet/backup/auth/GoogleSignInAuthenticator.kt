package com.valvatia.wallet.backup.auth

import android.content.Intent
import com.valvatia.wallet.backup.helpers.ActivityEventListenerHelper
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential

/**
 * Implements the Authenticator to perform Google Sign In on Android.
 */
class GoogleSignInAuthenticator(private val context: ReactApplicationContext) : Authenticator {

    /**
     * This code tags the sign-in activity so the result listener can tell its result apart from
     * other activity results.
     */
    private val signInIntentRequestCode: Int = 1

    /**
     * Get/Return an active credential for a given scope.
     */
    override fun getCredentialForScope(scope: String, callback: (GoogleAccountCredential?, Exception?) -> Unit) {

        val credential = GoogleAccountCredential.usingOAuth2(
            context, listOf(scope)
        )

        val account = GoogleSignIn.getAccountForScopes(context, Scope(scope))

        // If the last signed-in account has already granted this scope, the credential is returned
        // at once and no sign-in screen is shown.
        if (account.grantedScopes.contains(Scope(scope))) {

            credential.selectedAccount = account.account
            callback(credential, null)
            return

        } else {

            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(
                    Scope(scope)
                ).build()

            val client = GoogleSignIn.getClient(context, options)

            // This listener receives the next activity result and then removes itself. A result
            // with any other request code fails the callback instead of being ignored.
            lateinit var listener: ActivityEventListenerHelper
            listener = ActivityEventListenerHelper { requestCode: Int, intent: Intent? ->
                context.removeActivityEventListener(listener)

                if (requestCode == signInIntentRequestCode) {
                    handleSignInIntent(intent, scope, callback)
                } else {
                    callback(null, AuthenticatorException("Invalid intent."))
                }
            }
            context.addActivityEventListener(listener)
            // With no current activity, the sign-in screen is not launched and the callback fails.
            context.currentActivity?.startActivityForResult(client.signInIntent, signInIntentRequestCode) ?: run {
                context.removeActivityEventListener(listener)
                callback(null, AuthenticatorException("No current activity."))
            }
        }
    }

    /**
     * Get an account on sign in completion and attempt to generate an GoogleAccountCredential
     * and pass back to callee.
     */
    private fun handleSignInIntent(
        intent: Intent?,
        scope: String,
        callback: (GoogleAccountCredential?, Exception?) -> Unit
    ) {

        // Success builds a fresh credential for the same single scope. Failure passes the sign-in
        // task's error straight to the caller.
        GoogleSignIn.getSignedInAccountFromIntent(intent)
            .addOnSuccessListener { account ->
                /* success */
                val scopes: List<String> = listOf(scope)
                val credential = GoogleAccountCredential.usingOAuth2(
                    context,
                    scopes
                )
                credential.selectedAccount = account.account
                callback(credential, null)
            }
            .addOnFailureListener { error ->
                /* failure */
                callback(null, error)
            }
    }
}
