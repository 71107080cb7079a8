/*
 * Copies the selfie entry from the evidence type map straight into the shared selfie-hash
 * reference without storing anything through the wallet logic. Unlike the back image, a missing
 * selfie fails the step.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import kotlin.jvm.internal.Ref

 internal class SelfieStep(
    private val evidenceTypeMap: Map<EvidenceTypes, String>,
    private val selfieHash: Ref.ObjectRef<String>,
) : suspend (Unit) -> Result<Unit, InternalSDKError> {
    override suspend fun invoke(p1: Unit): Result<Unit, InternalSDKError> {
        return evidenceTypeMap[EvidenceTypes.selfie]?.let {
            selfieHash.element = it
            Success(Unit)
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.EvidenceError,
                "Evidence Type not found ${EvidenceTypes.selfie}",
                InternalSDKError.VerificationStep.EVIDENCE
            )
        )
    }
}
