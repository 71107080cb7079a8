/*
 * Adds isDateOlderThan to input-layout fields, attaching a DateOlderThanAssertion for the given
 * year count.
 */
package com.valvatia.idvaas.validation

import com.afollestad.vvalidator.field.input.InputLayoutField

fun InputLayoutField.isDateOlderThan(years: Int): DateOlderThanAssertion = assert(DateOlderThanAssertion(years))
