/*
 * Holds dotted property paths for selfie, document front and document back evidence, each pairing
 * a data path with an algorithm path.
 */
package com.valvatia.credentialwalletsdk

internal object PropertyKey {
    /**
     * Each data key and its algorithm key share the same prefix.
     */
    const val SELFIE_DATA = "validation.evidences.selfie.data"
    const val SELFIE_ALGORITHM = "validation.evidences.selfie.algorithm"
    const val DOCUMENT_FRONT_DATA = "validation.evidences.idDocumentFront.data"
    const val DOCUMENT_FRONT_ALGORITHM = "validation.evidences.idDocumentFront.algorithm"
    const val DOCUMENT_BACK_DATA = "validation.evidences.idDocumentBack.data"
    const val DOCUMENT_BACK_ALGORITHM = "validation.evidences.idDocumentBack.algorithm"
}
