/*
 * Identifier strings for a phone number's country, country code, line type and number.
 */
package com.valvatia.credentialwalletsdk

object PhoneNumberIdentifiers {
    const val VALUE_COUNTRY = "cvc:PhoneNumber:country"
    const val VALUE_COUNTRY_CODE = "cvc:PhoneNumber:countryCode"
    const val VALUE_LINETYPE = "cvc:PhoneNumber:lineType"
    const val VALUE_NUMBER = "cvc:PhoneNumber:number"
}
