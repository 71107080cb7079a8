/*
 * Maps each field to the $eq, $lte or $gte JSON key; Gson skips null fields by default.
 */
package com.valvatia.idvaas.service.sip

import com.google.gson.annotations.SerializedName

data class Condition(
    @SerializedName("\$eq") val eq: String? = null,
    @SerializedName("\$lte") val lte: String? = null,
    @SerializedName("\$gte") val gte: String? = null
)
