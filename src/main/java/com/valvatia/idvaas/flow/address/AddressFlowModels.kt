package com.valvatia.idvaas.flow.address

/**
 * Consolidated representation of a user's address
 */
fun Address.toDisplayString(): String =
    buildString {
        append(address1).append("\n")
        append(address2.takeUnless { it.trim().isBlank() }?.let { "$it\n" }.orEmpty())
        append(city).append("\n")
        append(state).append(" ").append(zip).append("\n")
        append(country)
    }

/**
 * Converts a Google Places Address string to a Civic Address object
 */
fun String.googlePlacesStringToAddress(): Address {
    val addressWords = this.split(",").map(String::trim)

    return when (addressWords.size) {
        2 -> {
            val statePostalCode = States.STATES_TO_CODES[addressWords[0]] ?: ""
            Address("", "", "", statePostalCode, "")
        }
        3 -> {
            // if the second word starts with a state postal code and has more parts, it holds the state and zip
            // otherwise it is taken as the state alone
            if (
                States.CODES_TO_STATES[addressWords[1].substring(0, 2)] != null &&
                addressWords[1].split(*charArrayOf()).size > 1
            ) {
                val statePostal = addressWords[1].split(*charArrayOf())
                Address("", "", addressWords[0], statePostal[0], statePostal[1])
            } else {
                Address("", "", addressWords[0], addressWords[1], "")
            }
        }
        4 -> {
            val statePostal = addressWords[2].split(*charArrayOf())
            Address(addressWords[0], "", addressWords[1], statePostal[0], statePostal[1])
        }
        5 -> {
            val statePostal = addressWords[3].split(*charArrayOf())
            Address(addressWords[0], addressWords[1], addressWords[2], statePostal[0], statePostal[1])
        }
        else -> {
            Address("", "", "", "", "")
        }
    }
}
