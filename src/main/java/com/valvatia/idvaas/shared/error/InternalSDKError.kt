/*
 * Describes an SDK failure as a value: an error code from a fixed set, an optional message, the
 * verification step where it happened, whether the validation process was cleared, and an optional
 * list of detail strings. As a data class, errors with equal fields compare equal and can be
 * copied with changes.
 */
package com.valvatia.idvaas.shared.error

data class InternalSDKError(
    val errorCode: ErrorCode,
    val message: String = "",
    val verificationStep: VerificationStep? = null,
    val clearedValidationProcess: Boolean = false,
    val errorDetailList: List<String>? = null
) {
    /**
     * Steps a failure can be tied to; verificationStep stays null when no step is given.
     */
    enum class VerificationStep {
        INIT,
        NAME,
        EMAIL,
        PHONE,
        DOB,
        SSN,
        ADDRESS,
        DOCUMENT,
        HEALTH_CONNECT,
        SELFIE,
        LIVENESS,
        LIVEID,
        LIVEID_FACEAUTH,
        IDENTITY_AUTH_ID,
        DOCUMENT_IMAGES,
        SELFIE_IMAGE,
        RESUME,
        LIVENESS_ENROLLMENT,
        LIVENESS_AUTHENTICATION,
        EVIDENCE,
        CONFIRM,
        APPLICATION_IDENTIFIER
    }

    /**
     * name() and valueOf() use these constants exactly as written, including the upper-case ones
     * at the end, so string lookups must match each spelling.
     */
    enum class ErrorCode {
        InvalidEmail,
        ApplicationIdentifierEmpty,
        IntegrationError,
        InvalidApplicationIdentifier,
        LibraryVersionTooLow,
        InvalidApplication,
        InsufficientFunds,
        PhoneValidationAttemptsExceeded,
        TransactionUsageAlreadyCreated,
        TransactionNotAllowed,
        IdentityValidationFailed,
        InvalidProcessIdentifier,
        InvalidDynamicScopeRequest,
        Rejected,
        InternalError,
        NetworkError,
        UserFailedLivenessCheck,
        InvalidUserId,
        InvalidMnemonic,
        CredentialMatchFailed,
        WaitingForCredentialTimeout,
        EvidenceError,
        StorageError,
        StorageKeyNotFound,
        UserNotEnrolled,
        UserAlreadyEnrolled,
        UserSoftCancelled,
        UserCancelled,
        AuthenticationFailed,
        LivenessInitialisationError,
        RETRYABLE_INTERNAL_ERROR,
        INTERACTIVE_VALIDATION_ERROR,
        MANUAL_REVIEW,
        EXCEEDED_VERIFICATION_ATTEMPTS,
        VERIFICATION_CODE_EXPIRED;
    }
}
