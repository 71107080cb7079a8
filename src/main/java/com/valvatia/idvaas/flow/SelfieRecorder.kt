/*
 * Puts the fixed selfie hash, not the string passed in, under "selfie" in the evidence map.
 */
package com.valvatia.idvaas.flow

class SelfieRecorder(
    private val evidenceMap: MutableMap<String, String>,
    private val selfieHash: String
) : suspend (String) -> Unit {
    override suspend fun invoke(it: String) {
        evidenceMap["selfie"] = selfieHash
    }
}
