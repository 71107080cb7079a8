/*
 * Puts the precomputed selfie hash under "selfie" in the evidence map; the result passed in is
 * ignored, so a failed result is recorded too.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class SelfieHashRecorder(
    private val evidenceMap: MutableMap<String, String>,
    private val selfieHash: String
) : (Result<String, InternalSDKError>) -> Unit {
    override fun invoke(it: Result<String, InternalSDKError>) {
        evidenceMap["selfie"] = selfieHash
    }
}
