package com.valvatia.wallet.backup.auth

/**
 * Raised when an activity result arrives whose request code is not the sign-in request code.
 */
class AuthenticatorException(message: String): Exception(message)
