/*
 * Maps any Verifiable Credential to claim data marked COMPLETED and does not read the credential's
 * contents.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.VerifiableCredential

class ResumeCompletedClaimMapper : suspend (VerifiableCredential) -> ParsedClaimData {
    override suspend fun invoke(credential: VerifiableCredential): ParsedClaimData =
        ParsedClaimData(DsrResponseEventType.COMPLETED)
}
