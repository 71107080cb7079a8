/*
 * Gives an evidence endpoint by its url, method and accepts value.
 */
package com.valvatia.idvaas.service.sip

data class Evidence(
    val accepts: String,
    val method: String,
    val url: String
)
