/*
 * Bridges account key and token creation to JavaScript under the name WalletAccountToken. Each
 * promise-based method builds a fresh WalletAccountToken over a new JwtAccountTokenFactory, so
 * calls share no state. Results are returned as a map. Any Throwable becomes a rejection with code
 * AccountTokenError and a message prefixed by the failing operation.
 */
package com.valvatia.wallet.account.token

import com.valvatia.wallet.account.token.factory.JwtAccountTokenFactory
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * WalletAccountTokenModule extends ReactContextBaseJavaModule to bridge native
 * functionality.
 */
class WalletAccountTokenModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "WalletAccountToken"
    }

    @ReactMethod
    fun asyncCreateAccountKeyPair(promise: Promise) {
        try {
            val walletAccountToken = WalletAccountToken(
                JwtAccountTokenFactory()
            )
            val accountKeys = walletAccountToken.createAccountKeyPair()
            val map = Arguments.createMap()
            map.putString("accountPublicKey", accountKeys.getPublicKeyAsPem())
            map.putString("accountPrivateKey", accountKeys.getPrivateKeyAsPem())
            promise.resolve(map)
        } catch (e: Throwable) {
            // Catching Throwable means errors as well as exceptions reject the promise instead of
            // escaping to the bridge.
            promise.reject("AccountTokenError", "CreateKeyError: $e", e)
        }
    }

    /**
     * The timestamp arrives as a string and is parsed with toLong. A value such as "12a" throws
     * NumberFormatException, which the catch turns into a CreateTokenError rejection.
     */
    @ReactMethod
    fun asyncCreateAccountToken(
        accountPublicKey: String,
        accountPrivateKey: String,
        audience: String,
        issuedAtUnixTimestamp: String,
        promise: Promise
    ) {
        try {
            val walletAccountToken = WalletAccountToken(
                JwtAccountTokenFactory()
            )
            val accountToken = walletAccountToken.createAccountToken(
                accountPublicKey,
                accountPrivateKey,
                audience,
                issuedAtUnixTimestamp.toLong()
            )
            val map = Arguments.createMap()
            map.putString("accountToken", accountToken)
            promise.resolve(map)
        } catch (e: Throwable) {
            promise.reject("AccountTokenError", "CreateTokenError: $e", e)
        }
    }

}
