/*
 * Writes a signed URL into the evidence map under "frontSignedUrl", replacing any earlier entry.
 */
package com.valvatia.idvaas.flow

class FrontUrlRecorder(
    private val evidenceMap: MutableMap<String, String>
) : suspend (String) -> Unit {
    override suspend fun invoke(it: String) {
        evidenceMap["frontSignedUrl"] = it
    }
}
