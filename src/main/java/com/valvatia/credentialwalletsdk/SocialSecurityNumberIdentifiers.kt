/*
 * Holds three claim identifiers under the SocialSecurity namespace for the area, group and serial
 * parts.
 */
package com.valvatia.credentialwalletsdk

internal object SocialSecurityNumberIdentifiers {
    const val VALUE_AREA = "cvc:SocialSecurity:areaNumber"
    const val VALUE_GROUP = "cvc:SocialSecurity:groupNumber"
    const val VALUE_SERIAL = "cvc:SocialSecurity:serialNumber"
}
