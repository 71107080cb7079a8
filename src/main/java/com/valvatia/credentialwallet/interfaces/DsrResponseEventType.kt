/*
 * Event types reported for a DSR response; each str equals its constant's name.
 */
package com.valvatia.credentialwallet.interfaces

enum class DsrResponseEventType(val str: String) {
    CANCELLED("CANCELLED"),
    VERIFYING("VERIFYING"),
    COMPLETED("COMPLETED");
}
