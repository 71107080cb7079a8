/*
 * Extension helpers that read a validation process's state. They look up UCAs by name, read their
 * parameters and entered values, derive manual-review, error and failure flags, and map a UCA name
 * to an error verification step. Most process-level checks scan state.ucasList, so the UCA-level
 * isInManualReview feeds the process-level one, which in turn drives getStatusAndManualStatus and
 * shouldShowFailedScreen. createErrorList underlies both hasUcaErrors and the error arm of
 * shouldShowFailedScreen. A JSON string can also be parsed into an UnresolvedScopeRequest wrapped
 * in a Result.
 */
package com.valvatia.credentialwalletsdk

import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessStatus
import com.valvatia.credentialwallet.interfaces.ValidationProcessUca
import com.valvatia.credentialwallet.interfaces.ValidationProcessUcaParameters
import com.valvatia.credentialwallet.interfaces.ValidationProcessUcaValue
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

/**
 * Returns the first UCA whose name string equals name.value, or null when none matches; any later
 * UCA with the same name is ignored.
 */
internal fun ValidationProcess.getUca(name: UCAName): ValidationProcessUca? {
    return state.ucasList.find { it.name == name.value }
}

internal fun ValidationProcess.statusForUca(name: UCAName): UCAStatus? {
    return getUca(name = name)?.status
}

internal fun ValidationProcess.statusForProcess(): ValidationProcessStatus {
    return state.status
}

internal const val MANUAL_REVIEW_STATUS = "MANUAL_REVIEW"

internal fun ValidationProcess.getStatusAndManualStatus(): String {
    // Manual review overrides the process status, so a FAILED process with one UCA in manual
    // review reports MANUAL_REVIEW.
    return if (isInManualReview()) MANUAL_REVIEW_STATUS else state.status.name
}

internal fun ValidationProcess.createErrorList(): List<String> {
    // UCAs with null or empty error lists are skipped, and the rest are concatenated in list
    // order.
    val errors = state.ucasList
        .mapNotNull { it.errors?.takeIf { e -> e.isNotEmpty() } }
        .flatten()
    if (errors.isNotEmpty()) return errors
    // Explicit errors take precedence, so an INVALID UCA with errors ["a"] gives ["a"], while one
    // with no errors gives ["error.generic"].
    return if (anyUCAInvalid()) listOf("error.generic") else emptyList()
}

internal fun ValidationProcess.anyUCAInvalid(): Boolean {
    return state.ucasList.any { it.status == UCAStatus.INVALID }
}

internal fun ValidationProcess.getParameterValue(ucaName: UCAName, parameterKey: String): String? {
    return getUca(name = ucaName)?.parameters?.find { it.name == parameterKey }?.value
}

internal fun ValidationProcess.isInManualReview(): Boolean {
    return state.ucasList.any { it.isInManualReview() }
}

/**
 * True if any UCA is in manual review or the process FAILED; UCA errors, including the generic
 * INVALID key, count only when ignoreUcaErrors is false.
 */
internal fun ValidationProcess.shouldShowFailedScreen(ignoreUcaErrors: Boolean = false): Boolean {
    return this.isInManualReview() || this.statusForProcess() == ValidationProcessStatus.FAILED || (!ignoreUcaErrors && this.createErrorList()
        .isNotEmpty())
}

internal fun ValidationProcess.hasUcaErrors(): Boolean {
    return createErrorList().isNotEmpty()
}

internal fun ValidationProcessUca.isSimplePatch(): Boolean {
    // Null parameters or a missing clientHints parameter yield null, which is not equal to the
    // string, so the result is false.
    return parameters?.find { it.name == "clientHints" }?.value == "simplePatch"
}

internal fun ValidationProcessUca.getEnteredValue(valueKey: String): String? {
    return value?.find { it.name == valueKey }?.value
}

internal fun ValidationProcessUca.isInManualReview(): Boolean {
    // Requires both VALIDATING status and a manualReview parameter whose value is exactly "true";
    // with null parameters the any call yields null, hence the == true.
    return status == UCAStatus.VALIDATING && parameters?.any { it.name == "manualReview" && it.value == "true" } == true
}

internal fun ValidationProcessUca.isAwaitingConfirmation(): Boolean {
    // Follows the same pattern: AWAITING_USER_INPUT status plus a clientHints parameter whose
    // value is prefill.
    return status == UCAStatus.AWAITING_USER_INPUT && parameters?.any { it.name == "clientHints" && it.value == "prefill" } == true
}

internal fun String.toUnresolvedScopeRequest(): Result<UnresolvedScopeRequest, InternalSDKError> {
    // Any exception from parsing or copying, such as malformed JSON, becomes an
    // InvalidDynamicScopeRequest failure carrying the exception text instead of propagating.
    return try {
        val parsedRequest = Gson().fromJson<UnresolvedScopeRequest>(this)

        // Keep the original JSON alongside the parsed fields
        val finalRequest = parsedRequest.copy(jsonStr = this)
        Success(finalRequest)
    } catch (e: Exception) {
        Fail(InternalSDKError(InternalSDKError.ErrorCode.InvalidDynamicScopeRequest, e.toString()))
    }
}

internal fun UCAName.getVerificationStepForError(): InternalSDKError.VerificationStep? {
    // Used as an expression without else, so it must cover every UCAName and a new constant needs
    // a branch here. The individual document field UCAs map to CONFIRM, while Document itself maps
    // to DOCUMENT.
    return when (this) {
        UCAName.Document -> InternalSDKError.VerificationStep.DOCUMENT
        UCAName.DocumentDateOfBirth -> InternalSDKError.VerificationStep.CONFIRM
        UCAName.DocumentDateOfExpiry -> InternalSDKError.VerificationStep.CONFIRM
        UCAName.DocumentGender -> InternalSDKError.VerificationStep.CONFIRM
        UCAName.DocumentIssueCountry -> InternalSDKError.VerificationStep.CONFIRM
        UCAName.DocumentLegalName -> InternalSDKError.VerificationStep.CONFIRM
        UCAName.DocumentNationality -> InternalSDKError.VerificationStep.CONFIRM
        UCAName.DocumentNumber -> InternalSDKError.VerificationStep.CONFIRM
        UCAName.DocumentPlaceOfBirth -> InternalSDKError.VerificationStep.CONFIRM
        UCAName.DocumentType -> InternalSDKError.VerificationStep.CONFIRM
        UCAName.ExternalServiceAuth -> InternalSDKError.VerificationStep.HEALTH_CONNECT
        UCAName.Address -> InternalSDKError.VerificationStep.ADDRESS
        UCAName.DateOfBirth -> InternalSDKError.VerificationStep.DOB
        UCAName.ContactEmail -> InternalSDKError.VerificationStep.EMAIL
        UCAName.Email -> InternalSDKError.VerificationStep.EMAIL
        UCAName.EmailVerification -> InternalSDKError.VerificationStep.EMAIL
        UCAName.PhoneNumber -> InternalSDKError.VerificationStep.PHONE
        UCAName.PhoneVerification -> InternalSDKError.VerificationStep.PHONE
        UCAName.Evidence -> InternalSDKError.VerificationStep.EVIDENCE
        UCAName.SocialSecurityNumber -> InternalSDKError.VerificationStep.SSN
        UCAName.LegalName -> InternalSDKError.VerificationStep.NAME
        UCAName.Liveness -> InternalSDKError.VerificationStep.SELFIE
        UCAName.IdentityAuthId -> InternalSDKError.VerificationStep.IDENTITY_AUTH_ID
        UCAName.DocumentImages -> InternalSDKError.VerificationStep.DOCUMENT_IMAGES
        UCAName.SelfieImage -> InternalSDKError.VerificationStep.SELFIE_IMAGE
        UCAName.ApplicationIdentifier -> InternalSDKError.VerificationStep.APPLICATION_IDENTIFIER
        // Unknown has no verification step, so callers receive null.
        UCAName.Unknown -> null
    }
}
