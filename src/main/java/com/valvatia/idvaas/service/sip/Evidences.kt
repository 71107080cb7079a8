/*
 * Groups the three evidence upload targets: document back, document front and selfie.
 */
package com.valvatia.idvaas.service.sip

data class Evidences(
    val idDocumentBack: Evidence,
    val idDocumentFront: Evidence,
    val selfie: Evidence,
)
