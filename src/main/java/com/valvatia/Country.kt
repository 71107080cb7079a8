/*
 * Holds one country, read by Gson from JSON keys such as "alpha-2", with a changeable dial code
 * and display strings.
 */
package com.valvatia

import com.google.gson.annotations.SerializedName

data class Country(
    val name: String,
    @SerializedName("alpha-2")
    val alpha2: String,
    @SerializedName("alpha-3")
    val alpha3: String,
    var dialCode: Int
) {
    val displayDialCode: String
        get() {
            return "+$dialCode"
        }

    val displayNameWithCode: String
        get() {
            // The code has no plus sign here, so 44 gives "Name (44)".
            return "$name ($dialCode)"
        }
}
