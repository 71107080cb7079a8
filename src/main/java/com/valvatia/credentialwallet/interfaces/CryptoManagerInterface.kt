/*
 * Contract for a key store whose keys are addressed by name: it creates an HD key from a seed or
 * derives one along a path from another named key, returns public or extended public keys, signs
 * and verifies hex-encoded hashes, and encrypts or decrypts string payloads.
 */
package com.valvatia.credentialwallet.interfaces

interface CryptoManagerInterface {


     fun supports()

     fun createHDKey(keyName: String, type: KeyType, seed: String)

     fun createKeyFromDerivation(fromKeyName: String, keyName: String, path: String)

     fun getPublicKey(keyName: String): String

     fun getExtendedPublicKey(keyName: String): String

     fun sign(keyName: String, hexHash: String): String

     fun verify(keyName: String, hexHash: String, hexSignature: String): Boolean

     fun encrypt(payload: String, keyName: String, algorithm: EncryptAlgorithm): String

     fun decrypt(payload: String, keyName: String, algorithm: EncryptAlgorithm): String
}
