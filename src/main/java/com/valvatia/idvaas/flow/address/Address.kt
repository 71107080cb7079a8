package com.valvatia.idvaas.flow.address

/**
 * A postal address; address2 (unit) may be blank. The country defaults to the United States,
 * whose states States lists.
 */
data class Address(
    val address1: String,
    val address2: String,
    val city: String,
    val state: String,
    val zip: String,
    val country: String = "US"
)
