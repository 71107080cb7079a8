package com.valvatia.wallet.backup.auth

/**
 * Raised when an activity result arrives whose request code is not the sign-in request code, or
 * when there is no activity to show the sign-in screen.
 */
class AuthenticatorException(message: String): Exception(message)
