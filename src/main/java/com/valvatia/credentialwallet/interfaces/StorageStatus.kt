/*
 * Outcome of a storage call, either SUCCESS or FAIL, named in str.
 */
package com.valvatia.credentialwallet.interfaces

enum class StorageStatus(val str: String) {
    SUCCESS("SUCCESS"),
    FAIL("FAIL"),
}
