/*
 * Gson model holding the evidences part of a channels object.
 */
package com.valvatia.idvaas.service.sip

data class Channels(
    val evidences: Evidences
)
