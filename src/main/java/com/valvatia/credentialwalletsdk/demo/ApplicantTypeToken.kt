/*
 * Subclassing TypeToken keeps the nested Applicant type available to Gson at runtime.
 */
package com.valvatia.credentialwalletsdk.demo

import com.google.gson.reflect.TypeToken

class ApplicantTypeToken: TypeToken<DemoCredentialWalletSyncImplementation.Applicant>()
