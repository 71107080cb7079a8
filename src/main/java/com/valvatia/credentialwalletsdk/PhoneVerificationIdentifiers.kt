/*
 * The single identifier string for a phone number verification token.
 */
package com.valvatia.credentialwalletsdk

object PhoneVerificationIdentifiers {
    const val VALUE_TOKEN = "cvc:Verify:phoneNumberToken"
}
