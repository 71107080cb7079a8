/*
 * Converts the SDK's internal Result values (Success with a payload, Fail with an
 * InternalSDKError) into the public response types of the identity API, and turns those responses
 * into the orchestrator's verify result and error types. Each mapper first tries a safe cast to
 * Success and otherwise hard-casts to Fail, so every Result reaching these functions must be one
 * of those two. Most failure branches share toIdentityError, which moves error codes between enums
 * by matching constant names. Three predicates on a nullable summary request decide whether a
 * loading screen is shown, and one converter moves storage results between two modules, again by
 * name.
 */
package com.valvatia.idvaas

import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.StorageError
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.identity.AuthenticationResponse
import com.valvatia.identity.AuthenticationResult
import com.valvatia.identity.ConstraintsFailedSummary
import com.valvatia.identity.CredentialResponse
import com.valvatia.identity.CredentialResult
import com.valvatia.identity.DsrResponseHttpRequest
import com.valvatia.identity.EnrollmentResponse
import com.valvatia.identity.EnrollmentResult
import com.valvatia.identity.EvidenceResponse
import com.valvatia.identity.IdentityAuthIdResponse
import com.valvatia.identity.IdentityError
import com.valvatia.identity.IdentityReplyResponse
import com.valvatia.identity.IdentityReplySummaryRequest
import com.valvatia.identity.IdentityResolveResult
import com.valvatia.identity.IdentityResolveSummary
import com.valvatia.identity.IdentityResult
import com.valvatia.identity.ResponseCategory
import com.valvatia.identity.UserIdentityResponse
import com.valvatia.identity.UserIdentityResult
import com.valvatia.idvaas.flow.ParsedClaimData
import com.valvatia.idvaas.flow.ResolveSummary
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.flow.pendingCredentialRequests
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.InternalCivicVerifyError
import com.valvatia.ignitev2.orchestrator.modules.verification.InternalVerifyResult

/**
 * On success the result is picked in order: a VERIFYING event gives PROCESSING, then
 * missingCredentials gives MISSING, otherwise SUCCESS. Each raw credential request is copied into
 * a DsrResponseHttpRequest, with a category derived from its responseType. sipUuid becomes
 * transactionIdentifier on every branch, success and failure alike, and defaults to null.
 */
internal fun Result<ParsedClaimData, InternalSDKError>.mapParsedClaimDataToIdentityResponse(
    sipUuid: String? = null,
): IdentityReplyResponse =
    (this as? Success)?.value?.let { value ->
        IdentityReplyResponse(
            identityResult =
                when {
                    // This is tested before missingCredentials, so a verifying event with missing
                    // credentials still reports PROCESSING, not MISSING.
                    value.eventType == DsrResponseEventType.VERIFYING -> {
                        IdentityResult.PROCESSING
                    }

                    value.missingCredentials -> {
                        IdentityResult.MISSING
                    }

                    else -> {
                        IdentityResult.SUCCESS
                    }
                },
            httpRequestList =
                value.rawCredentialData.map { rawRequest ->
                    DsrResponseHttpRequest(
                        bodyStr =
                            rawRequest.bodyStr,
                        headers = rawRequest.headers,
                        method = rawRequest.method,
                        responseCategory =
                            when {
                                // This is a prefix match, so "evidence" and any longer
                                // responseType starting with it map to EVIDENCE.
                                rawRequest
                                    .responseType
                                    .startsWith("evidence") -> ResponseCategory.EVIDENCE

                                // "payload" and "event" need exact, case-sensitive matches, so
                                // "Payload" or "events" fall through to UNKNOWN. The original
                                // responseType is kept next to the category either way.
                                rawRequest.responseType == "payload" -> ResponseCategory.PAYLOAD
                                rawRequest.responseType == "event" -> ResponseCategory.EVENT
                                else -> ResponseCategory.UNKNOWN
                            },
                        responseType = rawRequest.responseType,
                        url = rawRequest.url,
                    )
                },
            identityAuthId = value.identityAuthResponse?.identityAuthId,
            identityAuthToken = value.identityAuthResponse?.identityAuthToken,
            transactionIdentifier = sipUuid,
        )
    } ?: (this as Fail).value.let { sdkError ->
        when (sdkError.errorCode) {
            // The cancel branches carry no IdentityError, only the result and transaction
            // identifier.
            InternalSDKError.ErrorCode.UserCancelled -> {
                IdentityReplyResponse(
                    identityResult = IdentityResult.USER_CANCELLED,
                    transactionIdentifier = sipUuid,
                )
            }

            // A soft cancel is reported as VERIFICATION_PENDING rather than as a cancellation.
            InternalSDKError.ErrorCode.UserSoftCancelled -> {
                IdentityReplyResponse(
                    identityResult = IdentityResult.VERIFICATION_PENDING,
                    transactionIdentifier = sipUuid,
                )
            }

            // Only the first detail becomes the message. A null or empty detail list gives an empty
            // message.
            InternalSDKError.ErrorCode.CredentialMatchFailed -> {
                // Unlike the generic failure branch, no IdentityError is attached; the failure is
                // described only through the summary.
                IdentityReplyResponse(
                    identityResult = IdentityResult.CONSTRAINTS_FAILED,
                    transactionIdentifier = sipUuid,
                    constraintsFailedSummary =
                        ConstraintsFailedSummary(
                            readableSummary =
                                sdkError.errorDetailList?.firstOrNull()
                                    ?: "",
                        ),
                )
            }

            else -> {
                // Every other code, including those with no same-named IdentityError code, lands
                // here as FAILURE, with the error converted by toIdentityError.
                IdentityReplyResponse(
                    identityResult = IdentityResult.FAILURE,
                    error = sdkError.toIdentityError(),
                    transactionIdentifier = sipUuid,
                )
            }
        }
    }

/**
 * Success rebuilds a ResolveSummary from the value's two fields and copies
 * credentialMatches.readableSummary to the top level. Failure leaves both null and attaches the
 * converted error. No error code gets its own branch here, so cancellations also become FAILURE.
 */
internal fun Result<ResolveSummary, InternalSDKError>.mapToIdentityResolveSummary():
        IdentityResolveSummary =
    (this as? Success)?.value?.let { value ->
        IdentityResolveSummary(
            resolveSummary =
                ResolveSummary(
                    unresolvedScopeRequest = value.unresolvedScopeRequest,
                    credentialMatches = value.credentialMatches,
                ),
            readableSummary = value.credentialMatches.readableSummary,
            resolveResult = IdentityResolveResult.SUCCESS,
        )
    } ?: (this as Fail).value.let { sdkError ->
        IdentityResolveSummary(
            resolveSummary = null,
            readableSummary = null,
            error = sdkError.toIdentityError(),
            resolveResult = IdentityResolveResult.FAILURE,
        )
    }

/**
 * The success payload gives the token and id of the enrolled identity. UserCancelled and
 * UserAlreadyEnrolled get their own results without an error object; every other code becomes
 * FAILURE with a converted error.
 */
fun Result<IdentityAuthResponse, InternalSDKError>.mapToEnrollmentResponse():
        EnrollmentResponse =
    (this as? Success)?.value?.let { value ->
        EnrollmentResponse(
            enrollmentResult = EnrollmentResult.SUCCESS,
            identityAuthToken = value.identityAuthToken,
            identityAuthId = value.identityAuthId,
        )
    } ?: (this as Fail).value.let { sdkError ->
        when (sdkError.errorCode) {
            InternalSDKError.ErrorCode.UserCancelled ->
                EnrollmentResponse(
                    enrollmentResult = EnrollmentResult.USER_CANCELLED,
                )

            // Being enrolled already is reported as its own result, not as FAILURE, so callers can
            // tell it apart from a real error.
            InternalSDKError.ErrorCode.UserAlreadyEnrolled ->
                EnrollmentResponse(
                    enrollmentResult = EnrollmentResult.USER_ALREADY_ENROLLED,
                )

            else ->
                EnrollmentResponse(
                    enrollmentResult = EnrollmentResult.FAILURE,
                    error = sdkError.toIdentityError(),
                )
        }
    }

/**
 * Uses the same IdentityAuthResponse payload as enrollment, but success means AUTHORIZED. Three
 * codes get their own results without an error; the rest become FAILURE with a converted error.
 */
fun Result<IdentityAuthResponse, InternalSDKError>.mapToAuthenticationResponse():
        AuthenticationResponse =
    (this as? Success)?.value?.let { value ->
        AuthenticationResponse(
            authenticationResult = AuthenticationResult.AUTHORIZED,
            identityAuthToken = value.identityAuthToken,
            identityAuthId = value.identityAuthId,
        )
    } ?: (this as Fail).value.let { sdkError ->
        when (sdkError.errorCode) {
            InternalSDKError.ErrorCode.UserCancelled ->
                AuthenticationResponse(
                    authenticationResult = AuthenticationResult.USER_CANCELLED,
                )

            InternalSDKError.ErrorCode.UserNotEnrolled ->
                AuthenticationResponse(
                    authenticationResult = AuthenticationResult.NOT_ENROLLED,
                )

            // A failed check becomes UNAUTHORIZED with no error object, kept apart from FAILURE,
            // which is for errors during the flow.
            InternalSDKError.ErrorCode.AuthenticationFailed ->
                AuthenticationResponse(
                    authenticationResult = AuthenticationResult.UNAUTHORIZED,
                )

            else ->
                AuthenticationResponse(
                    authenticationResult = AuthenticationResult.FAILURE,
                    error = sdkError.toIdentityError(),
                )
        }
    }

/**
 * The identity's backupKey is exposed as the mnemonic field. Any failure code gives FAILURE with
 * the converted error; no code is handled on its own.
 */
fun Result<UserIdentity, InternalSDKError>.mapToUserIdentityResponse(): UserIdentityResponse =
    (this as? Success)?.value?.let { value ->
        UserIdentityResponse(
            userIdentityResult = UserIdentityResult.SUCCESS,
            userId = value.userId,
            mnemonic = value.backupKey,
        )
    } ?: UserIdentityResponse(
        userIdentityResult = UserIdentityResult.FAILURE,
        error = (this as Fail).value.toIdentityError(),
    )

/**
 * The credential string is passed through unchanged; any failure gives FAILURE with the converted
 * error.
 */
fun Result<String, InternalSDKError>.mapToCredentialResponse(): CredentialResponse =
    (this as? Success)?.value?.let { value ->
        CredentialResponse(
            credentialResult = CredentialResult.SUCCESS,
            credentials = value,
        )
    } ?: CredentialResponse(
        credentialResult = CredentialResult.FAILURE,
        error = (this as Fail).value.toIdentityError(),
    )

/**
 * Evidence responses reuse the CredentialResult enum for their status.
 */
fun Result<String, InternalSDKError>.mapToEvidenceResponse(): EvidenceResponse =
    (this as? Success)?.value?.let { value ->
        EvidenceResponse(
            credentialResult = CredentialResult.SUCCESS,
            evidence = value,
        )
    } ?: EvidenceResponse(
        credentialResult = CredentialResult.FAILURE,
        error = (this as Fail).value.toIdentityError(),
    )

/**
 * The response has no result enum: success sets only identityAuthId and failure only error, so
 * callers must check which one was supplied.
 */
fun Result<String, InternalSDKError>.mapToEnrollmentIdentifierResponse(): IdentityAuthIdResponse =
    (this as? Success)?.value?.let { value ->
        IdentityAuthIdResponse(
            identityAuthId = value,
        )
    } ?: IdentityAuthIdResponse(
        error = (this as Fail).value.toIdentityError(),
    )

/**
 * Both enums are searched by constant name. An internal code whose name also exists in
 * IdentityError.ErrorCode keeps that name; any other falls back to UnknownError. Renaming a
 * constant on either side quietly changes the mapping, and the compiler does not catch it. message
 * and clearedValidationProcess are copied as they are.
 */
fun InternalSDKError.toIdentityError(): IdentityError =
    IdentityError(
        code =
            IdentityError.ErrorCode.values().firstOrNull {
                it.name == this.errorCode.name
            } ?: IdentityError.ErrorCode.UnknownError,
        message = this.message,
        // mapping does still operate on the name
        verificationStep =
            IdentityError.VerificationStep.values().firstOrNull {
                // Unlike code, this has no fallback: it is null when no VerificationStep shares
                // the error code's name.
                it.name == this.errorCode.name
            },
        clearedValidationProcess = this.clearedValidationProcess,
    )

/**
 * || short-circuits, so the pending-request check runs only when data collection is not required.
 * A null request gives true through the first check.
 */
internal fun IdentityReplySummaryRequest?.shouldShowLoadingScreen(): Boolean =
    this.requestRequiresDataCollection() ||
            this.hasPendingCredentialRequests()

/**
 * Any null along the chain, including a null request, gives true, so missing information is
 * treated as needing data collection.
 */
internal fun IdentityReplySummaryRequest?.requestRequiresDataCollection(): Boolean =
    this
        ?.identityResolveSummary
        ?.resolveSummary
        ?.credentialMatches
        ?.requiresDataCollection ?: true

/**
 * pendingCredentialRequests is called only when credentialMatches is non-null. A null anywhere in
 * the chain, or an empty result, makes isNullOrEmpty true, so the function returns false.
 */
internal fun IdentityReplySummaryRequest?.hasPendingCredentialRequests(): Boolean =
    !this?.identityResolveSummary
        ?.resolveSummary
        ?.credentialMatches
        ?.pendingCredentialRequests()
        .isNullOrEmpty()

/**
 * The status is matched by enum name using first, which throws NoSuchElementException if the
 * credential-wallet StorageStatus has no constant of the same name. data is passed through, and a
 * non-null error is rebuilt from its code and message.
 */
fun com.valvatia.identity.StorageResult.toStorageResult(): com.valvatia.credentialwallet.interfaces.StorageResult =
    com.valvatia.credentialwallet.interfaces.StorageResult(
        result =
            com.valvatia.credentialwallet.interfaces.StorageStatus.values().first {
                it.name == this.result.name
            },
        data = data,
        error = error?.let { StorageError(it.code, it.message) },
    )

/**
 * The result and the rejection reason are mapped independently: the result from identityResult,
 * the reason from the error code. requestIdentifier is always the same fixed string;
 * transactionIdentifier is not carried over.
 */
fun IdentityReplyResponse.toInternalVerifyResult() =
    InternalVerifyResult(
        requestIdentifier = "MOCK REQUEST IDENTIFIER",
        verifyResult =
            when (identityResult) {
                // This when is used as an expression and has no else, so adding an IdentityResult
                // constant fails compilation until it is mapped here.
                IdentityResult.SUCCESS -> InternalVerifyResult.Result.SUCCESS
                // Missing credentials count as REJECTED, not FAILURE.
                IdentityResult.MISSING -> InternalVerifyResult.Result.REJECTED
                IdentityResult.FAILURE -> InternalVerifyResult.Result.FAILURE
                IdentityResult.USER_CANCELLED -> InternalVerifyResult.Result.USER_CANCELLED
                IdentityResult.PROCESSING -> InternalVerifyResult.Result.PROCESSING
                // A soft cancel collapses into PROCESSING, the same as an ongoing verification.
                IdentityResult.VERIFICATION_PENDING -> InternalVerifyResult.Result.PROCESSING
                // Constraint mismatches get their own result, which keeps them apart from
                // REJECTED.
                IdentityResult.CONSTRAINTS_FAILED -> InternalVerifyResult.Result.CONSTRAINT_MISMATCH
            },
        rejectionReason =
            when (error?.code) {
                // Every error code is listed with no else branch, and all but two map to
                // IDENTITY_VALIDATION_FAILED. PhoneValidationAttemptsExceeded and Rejected are the
                // exceptions.
                IdentityError.ErrorCode.InternalError -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.NetworkError -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.IdentityValidationFailed -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                // This is the only code that maps to VALIDATION_ATTEMPTS_EXCEEDED.
                IdentityError.ErrorCode.PhoneValidationAttemptsExceeded -> InternalVerifyResult.RejectionReason.VALIDATION_ATTEMPTS_EXCEEDED
                IdentityError.ErrorCode.UserFailedLivenessCheck -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.InvalidEmail -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.ApplicationIdentifierEmpty -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.InvalidUserId -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.WaitingForCredentialTimeout -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.IntegrationError -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.InvalidApplicationIdentifier -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.LibraryVersionTooLow -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.EvidenceError -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                // This is the only code that maps to IDENTITY_REVIEW_REJECTED.
                IdentityError.ErrorCode.Rejected -> InternalVerifyResult.RejectionReason.IDENTITY_REVIEW_REJECTED
                IdentityError.ErrorCode.LivenessInitialisationError -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.InvalidApplication -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.InvalidMnemonic -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.InsufficientFunds -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.UnknownError -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.TransactionUsageAlreadyCreated -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.TransactionNotAllowed -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.InvalidProcessIdentifier -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                IdentityError.ErrorCode.InvalidDynamicScopeRequest -> InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                // With no error, only MISSING gets a reason. For example, MISSING with a null
                // error gives IDENTITY_VALIDATION_FAILED, while SUCCESS or CONSTRAINTS_FAILED with
                // a null error give a null reason.
                null ->
                    when (identityResult) {
                        IdentityResult.MISSING ->
                            InternalVerifyResult.RejectionReason.IDENTITY_VALIDATION_FAILED
                        else -> null
                    }
            },
    )

/**
 * Only three codes map to something other than SYSTEM_ERROR: NetworkError, IntegrationError and
 * LibraryVersionTooLow. A null error or a null message gives the fixed fallback text. The third
 * constructor argument is always null and is passed by position.
 */
fun IdentityReplyResponse.toInternalCivicVerifyError() =
    InternalCivicVerifyError(
        code =
            when (error?.code) {
                IdentityError.ErrorCode.InternalError -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                // Both NetworkError and IntegrationError become NETWORK_CONNECTION_ERROR.
                IdentityError.ErrorCode.NetworkError -> InternalCivicVerifyError.ErrorCode.NETWORK_CONNECTION_ERROR
                IdentityError.ErrorCode.InvalidApplicationIdentifier -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                // This is the only code that maps to UNSUPPORTED_LIBRARY_VERSION.
                IdentityError.ErrorCode.LibraryVersionTooLow -> InternalCivicVerifyError.ErrorCode.UNSUPPORTED_LIBRARY_VERSION
                IdentityError.ErrorCode.EvidenceError -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.InvalidUserId -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.InvalidEmail -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.ApplicationIdentifierEmpty -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.IntegrationError -> InternalCivicVerifyError.ErrorCode.NETWORK_CONNECTION_ERROR
                IdentityError.ErrorCode.InvalidApplication -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.InsufficientFunds -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.Rejected -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.IdentityValidationFailed -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.PhoneValidationAttemptsExceeded -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.UserFailedLivenessCheck -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.InvalidMnemonic -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.TransactionUsageAlreadyCreated -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.TransactionNotAllowed -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.InvalidProcessIdentifier -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.InvalidDynamicScopeRequest -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.WaitingForCredentialTimeout -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.LivenessInitialisationError -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                IdentityError.ErrorCode.UnknownError -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
                // A response with no error still produces SYSTEM_ERROR, so callers should use this
                // only for failed responses.
                null -> InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR
            },
        message =
            error?.message ?: "No message supplied",
        null,
    )
