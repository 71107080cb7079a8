/*
 * Pairs each document kind with its lowercase underscore-separated string; UNKNOWN carries
 * "unknown" as its own value.
 */
package com.valvatia.credentialwalletsdk

/**
 * Values of the cvc:Document:type UCA.
 */
enum class DocumentType(val value: String) {
    DRIVING_LICENSE("driving_license"),
    NATIONAL_IDENTITY_CARD("national_identity_card"),
    PASSPORT("passport"),
    TAX_ID("tax_id"),
    VOTER_ID("voter_id"),
    BIOMETRIC_RESIDENCE_PERMIT("biometric_residence_permit"),
    VISA("visa"),
    UNKNOWN("unknown")
}
