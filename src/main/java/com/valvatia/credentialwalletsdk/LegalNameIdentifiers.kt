/*
 * Identifier strings for the given, family and other parts of a legal name.
 */
package com.valvatia.credentialwalletsdk

object LegalNameIdentifiers {
    const val VALUE_GIVEN_NAMES = "cvc:Name:givenNames"
    const val VALUE_FAMILY_NAMES = "cvc:Name:familyNames"
    const val VALUE_OTHER_NAMES = "cvc:Name:otherNames"
}
