/*
 * Target environments for the wallet; each str repeats its constant's name exactly.
 */
package com.valvatia.credentialwallet.interfaces

enum class Environments(val str: String) {
    PROD("PROD"),
    PREPROD("PREPROD"),
    DEV("DEV"),
    LOCAL_PROXY("LOCAL_PROXY");
}
