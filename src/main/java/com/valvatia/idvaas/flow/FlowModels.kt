/*
 * Bridges the credential wallet's storage results, scope requests, credential matches and
 * validation processes into values the flow layer uses. Storage calls pass through
 * StorageResult.toResult, which maps the wallet status to Success or Fail, and getWithStorageKey
 * also treats an empty string as a missing key. UCAs in a validation process become ConfirmDetail
 * lists for confirmation and are turned back into ValidationStep values. Date UCAs are collapsed
 * into one date string in one direction and split into year, month and day in the other.
 * parseClaimData reads the first event body and the first payload body of a DSR response to get
 * the event type and whether any credential request is still missing.
 */
package com.valvatia.idvaas.flow

import com.valvatia.Countries
import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.CredentialRequestStatus
import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.DsrResponseStrategies
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.StorageResult
import com.valvatia.credentialwallet.interfaces.StorageStatus
import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessUca
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.credentialwalletsdk.DocumentType
import com.valvatia.credentialwalletsdk.Event
import com.valvatia.credentialwalletsdk.ResponsePayload
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.credentialwalletsdk.getEnteredValue
import com.valvatia.credentialwalletsdk.isAwaitingConfirmation
import com.valvatia.idvaas.flow.confirm.ConfirmDetail
import com.valvatia.idvaas.flow.confirm.ConfirmDetailDataType
import com.valvatia.idvaas.flow.dob.toDateString
import com.valvatia.idvaas.flow.dob.toDateTriple
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.flow.phone.PhoneNumber
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import timber.log.Timber

/**
 * String keys for maps and stored values; confirmDetailsListKey is the single key in the map built
 * by getConfirmDetailsFlowInput below.
 */
const val enrollmentIdKey = "enrollmentIdKey"
const val ucaNameKey = "ucaNameKey"
const val faceCaptureUrlKey = "faceCaptureUrlKey"
const val faceCaptureMode = "faceCaptureMode"
const val onfidoFaceCaptureKey = "onfidoFaceCaptureKey"
const val onfidoKey = "onfidoKey"
const val emailKey = "emailKey"
const val detailToVerifyKey = "detailToVerifyKey"
const val encryptionKey = "encryptionKey"
const val confirmDetailsListKey = "confirmDetailsListKey"
const val processingResultEnabledKey = "processingResultEnabledKey"
const val deviceLicenseKeyIdentifier = "deviceLicenseKeyIdentifier"
const val license = "license"
const val changeDetailDisabledKey = "changeDetailDisabledKey"
const val errorMapKey = "errorMapKey"
const val healthConnectTokenKey = "healthConnectTokenKey"
const val healthConnectProviderKey = "healthConnectProviderKey"
const val healthConnectIdKey = "healthConnectIdKey"
const val validationProcessStatusKey = "validationProcessStatusKey"

/**
 * Reads the item under the key's storageScope and cwKey. Because toResult turns null data on
 * success into "", both an absent item and a stored empty string end as StorageKeyNotFound.
 */
fun StorageInterface.getWithStorageKey(storageKey: StorageKey): Result<String, InternalSDKError> =
    getItemWithKey(storageKey.storageScope, storageKey.cwKey)
        .toResult()
        .mapSuccessToResult {
            if (it.isEmpty()) {
                Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.StorageKeyNotFound,
                        "Failed to retrieve $storageKey from storage"
                    )
                )
            } else {
                Success(it)
            }
        }

/**
 * Unlike getWithStorageKey, a successful write is not checked for emptiness, so the Success holds
 * whatever data the wallet returned, or "" when that is null.
 */
fun StorageInterface.setWithStorageKey(storageKey: StorageKey, value: String) =
    setItemWithKeyValue(storageKey.storageScope, storageKey.cwKey, value).toResult()

fun StorageResult.toResult(): Result<String, InternalSDKError> {
    return when (result) {
        StorageStatus.SUCCESS -> {
            // Null data becomes "", so callers of toResult alone cannot tell an absent value from
            // an empty one.
            Success(data ?: "")
        }
        StorageStatus.FAIL -> {
            Fail(
                InternalSDKError(
                    InternalSDKError.ErrorCode.StorageError,
                    "Storage error code: ${error?.code} ${error?.message}"
                )
            )
        }
    }
}

/**
 * Authentication is treated as required unless jsonStr parses as a DSR whose payload sets
 * authentication to false; a null jsonStr, a parse failure or a missing field all give true.
 */
fun UnresolvedScopeRequest.isAuthenticationRequired(): Boolean =
    jsonStr?.let {
        try {
            Gson().fromJson<DSR>(it)
        } catch (throwable: Throwable) {
            null
        } // ignore json parse issue and not blow up
    }?.payload?.authentication ?: true

/**
 * True only when partialMatching exists and is empty; a null credentialMatches or a null
 * partialMatching gives false.
 */
fun FlowControlData.canBeResolved(): Boolean = credentialMatches?.partialMatching?.isEmpty() ?: false

/**
 * Joins pendingMatching and failedCredentialRequests and keeps entries with both a request id and
 * an idv. Returns null, not an empty list, when none qualify; the try drops any single entry whose
 * construction throws instead of failing the whole list.
 */
internal fun CredentialMatches.pendingCredentialRequests(): List<InternalPendingCredentialRequest>? {
    val pendingCredentialIdvs = (pendingMatching + failedCredentialRequests)
        .filter { it.credentialItemRequest?.id != null && it.idv != null }

    if (pendingCredentialIdvs.isNullOrEmpty()) return null

    return pendingCredentialIdvs.mapNotNull {
        try {
            InternalPendingCredentialRequest(it.identifier, it.idv!!, it.credentialItemRequest!!.id!!)
        } catch (ex: Exception) {
            null
        } // allow null mapping to occur without failing flow
    }
}

/**
 * Returns the distinct identifiers of missing and revalidate credentials, plus pending credentials
 * that lack a credential request id or an idv.
 */
fun CredentialMatches.allMissingCredentialIdentifiers(): List<String> {
    val pendingMatchingIdentifiers =
        pendingMatching
            .filterNot {
                // This is the negation of the filter in pendingCredentialRequests, so each
                // pendingMatching entry is either returned there as a pending request or listed
                // here as missing.
                it.credentialItemRequest?.id != null && it.idv != null
            }
            .map { it.identifier }
    val missingCredentialsIdentifiers = missing.map { it.identifier }
    val missingDueToIdvErrorCredentialsIdentifiers = revalidate.map { it.identifier }
    // distinct keeps the first occurrence, so the order is missing, then revalidate, then the
    // incomplete pending entries.
    return (missingCredentialsIdentifiers + missingDueToIdvErrorCredentialsIdentifiers + pendingMatchingIdentifiers).distinct()
}

fun UnresolvedScopeRequest.getSipUuid(): String =
    payload.channels.eventsURL.split("/").last()

/**
 * Builds a one-entry map whose list flattens the confirm details of every UCA awaiting
 * confirmation, in ucasList order.
 */
fun ValidationProcess.getConfirmDetailsFlowInput(): Map<String, List<ConfirmDetail>> =
    mapOf(
        confirmDetailsListKey to mutableListOf<ConfirmDetail>().apply {
            getUcasAwaitingConfirmation().forEach {
                addAll(it.toConfirmDetails())
            }
        }
    )

/**
 * Returns a copy in which only UCAs whose name equals ucaName.value get the new status; if none
 * match, the list is unchanged.
 */
fun ValidationProcess.copyWithUCAStatus(
    ucaName: UCAName,
    ucaStatus: UCAStatus
) =
    copy(
        state = state.copy(
            ucasList = state.ucasList.map {
                if (it.name == ucaName.value) it.copy(
                    status = ucaStatus
                ) else it
            }
        )
    )

/**
 * The three date UCAs become a single DATE detail that uses the UCA name as both its UCA and
 * property name. The year, month and day properties must all be present and parse as integers. For
 * example, year "1990", month "7" and day "x" leave only two numbers, so takeIf yields null and
 * the result is an empty list.
 */
fun ValidationProcessUca.toConfirmDetails(): List<ConfirmDetail> =
    if (name == UCAName.DateOfBirth.value ||
        name == UCAName.DocumentDateOfBirth.value ||
        name == UCAName.DocumentDateOfExpiry.value
    ) {
        listOf("cvc:Type:year", "cvc:Type:month", "cvc:Type:day")
            .mapNotNull { valueName ->
                value?.firstOrNull { property -> property.name == valueName }?.value?.let {
                    try {
                        Integer.valueOf(it)
                    } catch (throwable: NumberFormatException) {
                        null
                    }
                }
            }.takeIf { it.size == 3 }?.let { Triple(it[0], it[1], it[2]).toDateString() }?.let {
                listOf(ConfirmDetail(name, name, it, ConfirmDetailDataType.DATE))
            }
    } else {
        value?.map { property ->
            when (property.name) {
                // The document type and issue country properties become TYPE details with their
                // allowed options, namely all DocumentType values or every country's alpha3 code;
                // any other property is free TEXT.
                UCAName.DocumentType.value -> ConfirmDetail(
                    name, property.name, property.value, ConfirmDetailDataType.TYPE,
                    DocumentType.values().toList().map { it.value })
                UCAName.DocumentIssueCountry.value -> ConfirmDetail(
                    name, property.name, property.value, ConfirmDetailDataType.TYPE,
                    Countries.COUNTRIES.map { it.alpha3 })
                else -> ConfirmDetail(name, property.name, property.value, ConfirmDetailDataType.TEXT)
            }
        }
    } ?: emptyList()

/**
 * Reverses toConfirmDetails. For date UCAs it looks up the confirmed detail by UCA name only and
 * splits it with toDateTriple into year, month and day. If the detail is absent or does not parse,
 * it falls back to the UCA's original property values.
 */
fun ValidationProcessUca.toValidationStep(confirmedDetails: List<ConfirmDetail>): ValidationStep =
    if (name == UCAName.DateOfBirth.value ||
        name == UCAName.DocumentDateOfBirth.value ||
        name == UCAName.DocumentDateOfExpiry.value
    ) {
        confirmedDetails.firstOrNull { it.ucaName == name }?.value?.let { runCatching { it.toDateTriple() }.getOrNull() }
            ?.let {
                listOf(
                    ValidationStepPropertyValue("cvc:Type:year", it.first.toString()),
                    ValidationStepPropertyValue("cvc:Type:month", it.second.toString()),
                    ValidationStepPropertyValue("cvc:Type:day", it.third.toString())
                )
            } ?: value?.map { ValidationStepPropertyValue(it.name, it.value) }
    } else {
        // For each existing property, a confirmed detail that matches both the UCA name and the
        // property name replaces the value. Confirmed details with no matching property are never
        // added.
        value?.map { property ->
            confirmedDetails.firstOrNull { it.ucaName == name && it.name == property.name }
                ?.let {
                    ValidationStepPropertyValue(it.name, it.value)
                }
                ?: ValidationStepPropertyValue(property.name, property.value)
        }
    }.let {
        // A UCA with a null value list produces a step with no properties.
        ValidationStep(name, ucaStep, it ?: emptyList(), null)
    }

fun ValidationProcessUca.toEmail(): String =
    "${getEnteredValue("cvc:Email:username")}@${getEnteredValue("cvc:Domain:name")}.${
        getEnteredValue(
            "cvc:Domain:tld"
        )
    }"

/**
 * Any missing part becomes an empty string.
 */
internal fun ValidationProcessUca.toPhoneNumber(): PhoneNumber =
    PhoneNumber(
        getEnteredValue("cvc:PhoneNumber:country") ?: "",
        getEnteredValue("cvc:PhoneNumber:countryCode") ?: "",
        getEnteredValue("cvc:PhoneNumber:number") ?: ""
    )

/**
 * A null process, state or UCA list gives an empty list.
 */
fun ValidationProcess?.getUcasAwaitingConfirmation(): List<ValidationProcessUca> =
    this?.state?.ucasList?.filter { it.isAwaitingConfirmation() } ?: emptyList()

/**
 * Returns the first UCA with that name whose status is VALIDATING, or null.
 */
fun ValidationProcess?.getUcaAwaitingVerificationCode(name: UCAName) =
    this?.state?.ucasList?.firstOrNull { it.name == name.value && it.status == UCAStatus.VALIDATING }


/**
 * Maps a UCA name string to its flow key; any name not listed returns null.
 */
fun String.toUserFlowKey(): UserFlowKey? =
    when (this) {
        UCAName.Email.value -> UserFlowKey.Email
        UCAName.ContactEmail.value -> UserFlowKey.ContactEmail
        UCAName.EmailVerification.value -> UserFlowKey.EmailVerification
        UCAName.PhoneNumber.value -> UserFlowKey.PhoneNumber
        UCAName.PhoneVerification.value -> UserFlowKey.PhoneVerification
        UCAName.Document.value -> UserFlowKey.Document
        UCAName.IdentityAuthId.value -> UserFlowKey.IdentityAuthId
        UCAName.DocumentImages.value -> UserFlowKey.DocumentImages
        UCAName.SelfieImage.value -> UserFlowKey.SelfieImage
        UCAName.Liveness.value -> UserFlowKey.Liveness
        UCAName.SocialSecurityNumber.value -> UserFlowKey.Ssn
        UCAName.Address.value -> UserFlowKey.Address
        UCAName.ExternalServiceAuth.value -> UserFlowKey.HealthConnect
        UCAName.ApplicationIdentifier.value -> UserFlowKey.ApplicationIdentifier
        else -> null
    }

/**
 * Returns Fail when httpRequests is null or empty, or when a present event or payload body cannot
 * be parsed; otherwise returns Success carrying the event type, the raw requests, the given
 * identity auth response and the missing flag.
 */
fun DsrResponseStrategies.parseClaimData(identityAuthResponse: IdentityAuthResponse?): Result<ParsedClaimData, InternalSDKError> {
    val httpRequests = httpRequests
    Timber.d(httpRequests.toString())
    return if (!httpRequests.isNullOrEmpty()) {
        // take the body of the first "event" and the first "payload" response
        var eventBodyStr: String? = null
        var responsePayloadStr: String? = null
        httpRequests.forEach {
            if (it.responseType == "event" && eventBodyStr == null) eventBodyStr = it.bodyStr
            if (it.responseType == "payload" && responsePayloadStr == null) responsePayloadStr =
                it.bodyStr
        }
        // A body that is absent is not an error; its decoded value simply stays null.
        var decodedEventJson: Event? = null
        var decodedResPayload: ResponsePayload? = null
        if (eventBodyStr != null) {
            try {
                val gson = Gson()
                decodedEventJson = gson.fromJson<Event>(eventBodyStr!!)
            } catch (ex: Exception) {
                Timber.d("unable to parse bodyStr from response event")
                Timber.d(ex)
                return Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.InternalError,
                        "unable to parse event json from credential wallet"
                    )
                )
            }
        }
        if (responsePayloadStr != null) {
            try {
                val gson = Gson()
                decodedResPayload = gson.fromJson<ResponsePayload>(responsePayloadStr!!)
            } catch (ex: Exception) {
                Timber.d("unable to parse bodyStr from response payload")
                Timber.d(ex)
                return Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.InternalError,
                        "unable to parse responsepayload json from credential wallet"
                    )
                )
            }
        }

        // The payload response's requestStatus takes priority over the event's own payload, and
        // comparing with true turns a null result into false. For example, with no payload body
        // and an event payload whose statuses include MISSING, the result is true.
        val anyMissing =
            (decodedResPayload
                ?: decodedEventJson?.payload)?.requestStatus?.any {
                it.status == CredentialRequestStatus.MISSING.str
            } == true

        // With no event body, the event type defaults to COMPLETED.
        val eventType = decodedEventJson?.eventType ?: DsrResponseEventType.COMPLETED
        return Success(
            ParsedClaimData(
                eventType,
                httpRequests,
                identityAuthResponse,
                anyMissing
            )
        )
    } else {
        Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "http requests is null or empty"
            )
        )
    }
}
