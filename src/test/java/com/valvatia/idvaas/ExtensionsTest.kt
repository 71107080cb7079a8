/*
 * Checks the extension functions that turn the SDK's internal Result of ParsedClaimData into the
 * response sent to the host, and that response into an InternalVerifyResult. A Success carries
 * over the event type, HTTP requests, auth id and token, and the transaction id. A Fail is mapped
 * by its error code: a soft cancel becomes VERIFICATION_PENDING, a credential mismatch becomes
 * CONSTRAINTS_FAILED with a summary, and a network error becomes an error with code and message. A
 * separate case maps a UserIdentity result.
 */
package com.valvatia.idvaas

import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.DsrResponseHttpRequest
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.identity.IdentityError
import com.valvatia.identity.IdentityResult
import com.valvatia.identity.ResponseCategory
import com.valvatia.identity.UserIdentityResult
import com.valvatia.idvaas.flow.ParsedClaimData
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.error.InternalSDKError.ErrorCode
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.modules.verification.InternalVerifyResult
import org.junit.Assert.assertEquals
import org.junit.Test

class ExtensionsTest {

    @Test
    fun `a completed reply maps its requests, tokens and transaction id`() {
        // The single request named evidence-selfie is expected to come out with the EVIDENCE
        // response category.
        val data = ParsedClaimData(
            DsrResponseEventType.COMPLETED,
            listOf(DsrResponseHttpRequest("evidence-selfie", "https://localhost/e", "PUT", hashMapOf(), "{}")),
            IdentityAuthResponse("auth-1", "token-1"),
        )

        // The transaction id is passed to the mapper, not taken from the data, and it is expected
        // back unchanged.
        val response = Success<ParsedClaimData, InternalSDKError>(data).mapParsedClaimDataToIdentityResponse("tx-1")

        assertEquals(IdentityResult.SUCCESS, response.identityResult)
        assertEquals("tx-1", response.transactionIdentifier)
        assertEquals(ResponseCategory.EVIDENCE, response.httpRequestList.single().responseCategory)
        assertEquals("auth-1" to "token-1", response.identityAuthId to response.identityAuthToken)
    }

    @Test
    fun `failed replies map by error code`() {
        // Wraps each error in a Fail and maps it with the same transaction id, so only the error
        // code and details vary between the cases.
        fun reply(error: InternalSDKError) = Fail<ParsedClaimData, InternalSDKError>(error).mapParsedClaimDataToIdentityResponse("tx-2")

        assertEquals(IdentityResult.VERIFICATION_PENDING, reply(InternalSDKError(ErrorCode.UserSoftCancelled)).identityResult)
        val mismatch = reply(InternalSDKError(ErrorCode.CredentialMatchFailed, errorDetailList = listOf("name differs", "x")))
        // Of the two detail strings, only the first, "name differs", is expected as the readable
        // summary.
        assertEquals(IdentityResult.CONSTRAINTS_FAILED to "name differs", mismatch.identityResult to mismatch.constraintsFailedSummary?.readableSummary)
        val failure = reply(InternalSDKError(ErrorCode.NetworkError, "offline"))
        assertEquals(IdentityError.ErrorCode.NetworkError to "offline", failure.error?.code to failure.error?.message)
        // A response that carries a network error converts to a FAILURE verify result.
        assertEquals(InternalVerifyResult.Result.FAILURE, failure.toInternalVerifyResult().verifyResult)
    }

    @Test
    fun `a missing credential becomes a rejected verification`() {
        // A completed event flagged with missingCredentials is mapped without a transaction id
        // argument.
        val missing = Success<ParsedClaimData, InternalSDKError>(ParsedClaimData(DsrResponseEventType.COMPLETED, missingCredentials = true))
            .mapParsedClaimDataToIdentityResponse()

        val result = missing.toInternalVerifyResult()

        assertEquals(InternalVerifyResult.Result.REJECTED, result.verifyResult)
        assertEquals(InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED, result.rejectionReason)
    }

    @Test
    fun `user identity maps the backup key to the mnemonic`() {
        // The second argument of UserIdentity, a list of words, is expected back as the response's
        // mnemonic.
        val result: Result<UserIdentity, InternalSDKError> = Success(UserIdentity("user-1", listOf("a", "b")))

        val response = result.mapToUserIdentityResponse()

        assertEquals(UserIdentityResult.SUCCESS, response.userIdentityResult)
        assertEquals(listOf("a", "b"), response.mnemonic)
    }
}
