/*
 * Storage partitions; CERTIFICATE's str value is plural, unlike its entry name.
 */
package com.valvatia.credentialwallet.interfaces

@Suppress("EnumEntryName")
enum class StorageScope(val str: String) {
    USER("USER"),
    PLATFORM("PLATFORM"),
    CREDENTIALS("CREDENTIALS"),
    CERTIFICATE("CERTIFICATES"),
}
