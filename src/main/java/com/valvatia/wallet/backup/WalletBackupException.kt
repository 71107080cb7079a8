/*
 * Exception that merges several failures into one message.
 */
package com.valvatia.wallet.backup

private const val ERROR_MESSAGE_SEPARATOR = " | "

class WalletBackupException : Exception {

    companion object Factory {
        /**
         * Creates a backup exception from a list of errors
         */
        fun create(errors: List<Exception>): WalletBackupException {
            // Messages are joined with " | ": errors "a" and "b" give "a | b", and an empty list
            // gives an empty message.
            val errorMessage = errors.map { it.message }.joinToString(ERROR_MESSAGE_SEPARATOR)

            return WalletBackupException(errorMessage)
        }
    }

    constructor(message: String) : super(message)
}
