/*
 * Writes a signed URL into the evidence map under "backSignedUrl", replacing any earlier entry.
 */
package com.valvatia.idvaas.flow

class BackUrlRecorder(
    private val evidenceMap: MutableMap<String, String>
) : suspend (String) -> Unit {
    override suspend fun invoke(it: String) {
        evidenceMap["backSignedUrl"] = it
    }
}
