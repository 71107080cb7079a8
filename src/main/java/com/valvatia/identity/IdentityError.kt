/*
 * Holds one failure reported by the identity flow as a data class, pairing an error code with a
 * message. The verification step, cleared-process flag and error list default to null or false, so
 * callers must handle them being absent.
 */
package com.valvatia.identity

data class IdentityError(
    val code: ErrorCode,
    val message: String,
    val verificationStep: VerificationStep? = null,
    val clearedValidationProcess: Boolean = false,
    val idvErrorList: List<String>? = null,
) {
    enum class VerificationStep { INIT, NAME, EMAIL, PHONE, DOB, SSN, ADDRESS, DOCUMENT, SELFIE, LIVENESS, LIVENESS_ENROLLMENT, LIVENESS_AUTHENTICATION, EVIDENCE, CONFIRM }

    /**
     * The grouping comments are only for readers: callers see one flat enum, so renaming a
     * constant changes its name() string.
     */
    enum class ErrorCode {
        // General initialization and integration
        InvalidEmail,
        ApplicationIdentifierEmpty,
        IntegrationError,
        InvalidApplicationIdentifier,
        LibraryVersionTooLow,
        InvalidApplication,

        // Transactional Constraints
        InsufficientFunds,
        PhoneValidationAttemptsExceeded,
        TransactionUsageAlreadyCreated,
        TransactionNotAllowed,

        // Other
        IdentityValidationFailed,
        InvalidProcessIdentifier,
        InvalidDynamicScopeRequest,
        Rejected,
        InternalError,
        NetworkError,
        UserFailedLivenessCheck,
        InvalidUserId,
        InvalidMnemonic,
        WaitingForCredentialTimeout,
        EvidenceError,
        LivenessInitialisationError,
        UnknownError,
    }
}
