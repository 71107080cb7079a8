package com.valvatia.idvaas.flow

/**
 * Only the two-character sequence backslash-n is converted; other escapes pass through.
 */
class EncryptionKeySetter(private val manager: FlowManager) : (String) -> Unit {

    override fun invoke(encryptionKey: String) {
        // The configured key holds escaped line breaks; turn them into real ones
        manager.livenessCheckProvider.encryptionKey = encryptionKey.replace("\\n", "\n")
    }
}
