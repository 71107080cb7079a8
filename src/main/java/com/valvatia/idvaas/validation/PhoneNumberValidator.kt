/*
 * Adds isPhoneNumber to input-layout fields, attaching an IsPhoneNumberAssertion that asks the
 * given provider for the country on each check.
 */
package com.valvatia.idvaas.validation

import com.afollestad.vvalidator.field.input.InputLayoutField
import com.valvatia.Country

fun InputLayoutField.isPhoneNumber(countryCodeProvider: () -> Country): IsPhoneNumberAssertion = assert(IsPhoneNumberAssertion(countryCodeProvider))
