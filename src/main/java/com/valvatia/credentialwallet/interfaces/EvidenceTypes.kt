/*
 * Each constant's str repeats its own name exactly, matching Enum.name.
 */
package com.valvatia.credentialwallet.interfaces

enum class EvidenceTypes (val str: String) {
    idDocumentFront("idDocumentFront"),
    idDocumentBack("idDocumentBack"),
    selfie("selfie"),
    idScanMain("idScanMain");
}
