/*
 * Writes each received string to the map's "selfie" key, replacing earlier.
 */
package com.valvatia.idvaas.flow

 internal class SelfieEvidenceMapStorer(private val evidenceMap: MutableMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        evidenceMap["selfie"] = it
    }
}
