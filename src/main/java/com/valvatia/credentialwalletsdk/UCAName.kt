/*
 * Maps claim attribute identifier strings to enum constants, and back through a lookup that falls
 * back to a default constant.
 */
package com.valvatia.credentialwalletsdk

/**
 * List of public claim attributes
 */
enum class UCAName(val value: String) {
    /**
     * This is the fallback fromString returns when no constant's value matches the input.
     */
    Unknown(""),
    LegalName("cvc:Identity:name"),
    PhoneNumber("cvc:Contact:phoneNumber"),
    PhoneVerification("cvc:Verify:phoneNumberToken"),
    SocialSecurityNumber("cvc:SocialSecurity:number"),
    DateOfBirth("cvc:Identity:dateOfBirth"),
    ContactEmail("cvc:Contact:email"),
    Email("cvc:Type:email"),
    EmailVerification("cvc:Verify:emailToken"),
    Address("cvc:Identity:address"),
    Liveness("cvc:S3Ref:selfie"),
    ExternalServiceAuth("cvc:Type:externalServiceAuth"),
    Document("cvc:Document:flow"),
    IdentityAuthId("cvc:Type:identityAuthId"),
    DocumentImages("cvc:Type:DocumentImages"),
    SelfieImage("cvc:Type:SelfieImage"),
    DocumentNationality("cvc:Document:nationality"),
    DocumentDateOfExpiry("cvc:Document:dateOfExpiry"),
    DocumentPlaceOfBirth("cvc:Document:placeOfBirth"),
    DocumentIssueCountry("cvc:Document:issueCountry"),
    DocumentGender("cvc:Document:gender"),
    DocumentNumber("cvc:Document:number"),
    DocumentType("cvc:Document:type"),
    DocumentDateOfBirth("cvc:Document:dateOfBirth"),
    DocumentLegalName("cvc:Document:name"),
    Evidence("cvc:Validation:evidences"),
    ApplicationIdentifier("cvc:Type:appId");

    companion object {
        fun fromString(value: String): UCAName {
            // Scans the constants in declaration order with exact, case-sensitive comparison, so
            // "cvc:Identity:name" gives LegalName while "CVC:Identity:name" gives Unknown;
            // values() builds a new array on each call.
            return values().find { value == it.value } ?: Unknown
        }
    }
}
