/*
 * Stands in for the credential wallet SDK by returning canned results from DemoResponses, steered
 * by the mutable cwDemoMode. Calls log their arguments, often wait a fixed time unless isUnitTest
 * holds, and return a canned Success, except where a mode yields a Fail. Some modes change
 * cwDemoMode after the first call so that a sequence of calls plays out a scripted story. The one
 * stateful path is the validation process: getValidationProcess or initializeInteractiveValidation
 * must assign validationProcess before executeValidationStep(s). Those then pass steps through
 * updateValidationProcess and getUpdatedStatusForStep, which rewrite UCA statuses and the overall
 * status; readyForDocument may call an external applicants endpoint while that process is built.
 */
package com.valvatia.credentialwalletsdk.demo

import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.CredentialWalletClientInfo
import com.valvatia.credentialwallet.interfaces.CredentialWalletInfo
import com.valvatia.credentialwallet.interfaces.CredentialWalletOptions
import com.valvatia.credentialwallet.interfaces.CryptoManagerInterface
import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.DsrResponseStrategies
import com.valvatia.credentialwallet.interfaces.ErrorCodes
import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.credentialwallet.interfaces.HttpInterface
import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.MissingCredentialsResponse
import com.valvatia.credentialwallet.interfaces.MissingCredentialsResponseBody
import com.valvatia.credentialwallet.interfaces.Payload
import com.valvatia.credentialwallet.interfaces.ResolvedCredentialIdv
import com.valvatia.credentialwallet.interfaces.ResolvedCredentialIdvCredential
import com.valvatia.credentialwallet.interfaces.ScopeRequestReference
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.credentialwallet.interfaces.ValidateDsrResponse
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessResponse
import com.valvatia.credentialwallet.interfaces.ValidationProcessStatus
import com.valvatia.credentialwallet.interfaces.ValidationProcessUcaParameters
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.VerifiableCredential
import com.valvatia.credentialwallet.interfaces.VerifiableCredentialRequest
import com.valvatia.credentialwalletsdk.CWDemoMode
import com.valvatia.credentialwalletsdk.CredentialType
import com.valvatia.credentialwalletsdk.CredentialWalletSync
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import kotlinx.coroutines.delay
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Demo implementation of [CredentialWalletSync] that returns canned responses
 * depending on the selected [CWDemoMode].
 *
 * When the Onfido API token is empty or still the test default, delays are skipped
 * and log output goes to standard output instead of Timber.
 */
class DemoCredentialWalletSyncImplementation(
    var cwDemoMode: CWDemoMode = CWDemoMode.EVERYTHING,
    private val onfidoApiToken: String = "testOnfidoApiToken",
    private val onfidoMobileApiToken: String = "testOnfidoMobileApiToken",
    private val facetecKey: String = "testFacetecKey",
    private val facetecEncryptionKey: String = "testFacetecEncryptionKey"
) : CredentialWalletSync {
    /**
     * Holds the options from the latest initialize call so callers can inspect them afterwards;
     * null until initialize has run.
     */
    var initializedWithOptions: CredentialWalletOptions? = null

    /**
     * True for an empty token or the constructor default, which switches logging to println and
     * skips every delay, so tests built with default arguments run without waiting.
     * readyForDocument checks only for an empty token, so the default token still sends its
     * network request there.
     */
    private fun isUnitTest() =
        onfidoApiToken.isEmpty() || onfidoApiToken == "testOnfidoApiToken"

    /**
     * Writes to standard output when isUnitTest holds and to Timber at verbose level otherwise;
     * called with no argument it emits an empty line.
     */
    private fun log(value: String = "") {
        if (isUnitTest()) {
            println(value)
        } else {
            Timber.v(value)
        }
    }

    /**
     * Callers pass 500 to 3000 ms to imitate latency before their canned replies.
     */
    private suspend fun delayIfNotUnitTest(timeMillis: Long) {
        if (!isUnitTest()) {
            delay(timeMillis)
        }
    }

    /**
     * Counts calls to updateValidationProcess whose steps include a Document step. It is raised
     * only at the end of such a call, so during the first Document submission it still reads 0;
     * the temporary-failure modes use this to tell a first attempt from a resubmission.
     */
    private var triedDocumentCount = 0

    /**
     * Set by getValidationProcess in its supported modes or by initializeInteractiveValidation,
     * then rewritten by updateValidationProcess. Reading it before either has assigned it throws
     * UninitializedPropertyAccessException, so executeValidationStep(s) need one of those calls
     * first.
     */
    private lateinit var validationProcess: ValidationProcess

    /**
     * Any UCA name in this list gets INVALID from getUpdatedStatusForStep, but only after the
     * earlier special cases there have failed to match.
     */
    private val listOfNamesToFail = mutableListOf<UCAName>()

    override suspend fun getValidationProcess(processId: String?): Result<ValidationProcessResponse, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD getValidationProcess processId = $processId")
        delayIfNotUnitTest(1000)

        // MANUAL_REVIEW is switched permanently to RESUME_MANUAL_REVIEW_COMPLETE, so fetching the
        // process after a manual-review run reports the review as finished, and every later call
        // also sees the new mode.
        if (cwDemoMode == CWDemoMode.MANUAL_REVIEW) {
            cwDemoMode = CWDemoMode.RESUME_MANUAL_REVIEW_COMPLETE
        }

        // Only the listed modes produce a process, and they store it in validationProcess so later
        // steps build on it. In any other mode the field keeps its earlier value, or stays
        // unassigned, and a Fail with InternalError results. A successful process is then wrapped
        // in a ValidationProcessResponse with a fixed credentialRequestId.
        return when (cwDemoMode) {
            CWDemoMode.RESUME_MANUAL_REVIEW_COMPLETE, CWDemoMode.EVERYTHING, CWDemoMode.DOCUMENT -> {
                validationProcess =
                    DemoResponses.resumeDocumentValidationProcessReviewComplete
                log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(validationProcess)}")
                Success<ValidationProcess, InternalSDKError>(validationProcess)
            }
            CWDemoMode.RESUME_MANUAL_REVIEW_STILL_BUSY -> {
                validationProcess =
                    DemoResponses.resumeDocumentValidationProcessStillReviewing
                log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(validationProcess)}")
                Success<ValidationProcess, InternalSDKError>(validationProcess)
            }
            else -> {
                val error = InternalSDKError(
                    InternalSDKError.ErrorCode.InternalError,
                    "Demo credential wallet can't handle this case"
                )
                log("CREDENTIAL WALLET - ERROR $error")

                Fail<ValidationProcess, InternalSDKError>(error)
            }
        }.mapSuccess { process ->
            ValidationProcessResponse(
                credentialRequestId = "credentialRequestId",
                process = process
            )
        }
    }

    override suspend fun findCredentialMatches(sr: UnresolvedScopeRequest?): Result<CredentialMatches, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD findCredentialMatches scopeRequest =  ${Gson().toJson(sr)}")


        // NO_MISSING_CREDENTIALS and PENDING_CREDENTIALS each get their own canned match set, and
        // every other mode gets the success set. The scope request is only logged and never
        // affects the result.
        return if (cwDemoMode == CWDemoMode.NO_MISSING_CREDENTIALS) {
            delayIfNotUnitTest(2000)
            Success(DemoResponses.getNoMissingCredentialMatches().also { value ->
                log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}")
            })
        } else if (cwDemoMode == CWDemoMode.PENDING_CREDENTIALS) {
            delayIfNotUnitTest(2000)
            Success(DemoResponses.getPendingCredentialMatches().also { value ->
                log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}")
            })
        } else {
            delayIfNotUnitTest(2000)
            Success(DemoResponses.getSuccessCredentialMatches().apply { log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(this)}") })
        }
    }

    override suspend fun resolveMissingCredentials(
        scopeRequest: UnresolvedScopeRequest?,
        missingCredentials: List<String>?
    ): Result<MissingCredentialsResponse, InternalSDKError> {

        val payload = Payload(
            id = "",
            authentication = false,
            DemoResponses.demoRequesterInfo,
            DemoResponses.demoChannels
        )


        // Builds one resolved entry per missing credential id, in input order, and a null list
        // gives none. For ["a", "b"] the body holds two Document-type entries with ids a and b,
        // each priced 0.0 and sharing the same IDV info and scope reference.
        val credentialIdvs = missingCredentials.orEmpty().map {
            ResolvedCredentialIdv(
                credentialItem = ResolvedCredentialIdvCredential(CredentialType.Document.value),
                idv = DemoResponses.getSuccessResolvedCredentialIdvInfo(),
                id = it,
                price = "0.0",
                scopeRequest = ScopeRequestReference("scopeRequestReference")
            )
        }

        val response = MissingCredentialsResponse(
            MissingCredentialsResponseBody(
                0,
                "ASdf",
                payload,
                credentialIdvs
            )
        )

        // Logging and the delay come after the response is built, so the logged body is exactly
        // the one returned.
        log("CREDENTIAL WALLET - METHOD resolveMissingCredentials scopeRequest = ${Gson().toJson(scopeRequest)} missingCredentials = ${Gson().toJson(missingCredentials)}")
        delayIfNotUnitTest(2000)
        log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(response)}")
        return Success(response)
    }

    override suspend fun requestVerifiableCredential(
        resolvedCredentialIdv: ResolvedCredentialIdv?
    ): Result<VerifiableCredentialRequest, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD requestVerifiableCredential resolvedCredentialIdv = ${Gson().toJson(resolvedCredentialIdv)}")
        delayIfNotUnitTest(2000)
        // checkVerifiableCredentialRequestStatus answers from the same DemoResponses getter,
        // without the delay used here.
        return Success(DemoResponses.getVerifiableCredentialRequest().also { value ->
            log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}")
        })
    }

    override suspend fun getExternalServiceConfig(configName: ExternalServiceConfigs?): Result<String, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD getExternalServiceConfig configName = ${Gson().toJson(configName)}")
        delayIfNotUnitTest(1000)
        return Success(
            when (configName) {
                ExternalServiceConfigs.ZOOM_KEY -> facetecKey
                ExternalServiceConfigs.ZOOM_ENCRYPTION_KEY -> facetecEncryptionKey
                // Only ZOOM_ENABLED depends on the mode: it is "false" in NON_DOCUMENT and "true"
                // in every other mode. The two key configs return the constructor arguments. A
                // null or any other config name yields an empty string rather than a Fail.
                ExternalServiceConfigs.ZOOM_ENABLED -> {
                    when (cwDemoMode) {
                        CWDemoMode.NON_DOCUMENT -> "false"
                        else -> "true"
                    }
                }
                else -> ""
            }.also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") }
        )
    }

    /**
     * Has no override, so it is not part of CredentialWalletSync. It logs under the isInitialized
     * label and always succeeds with true.
     */
    suspend fun initializeSdk(): Result<Boolean, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD isInitialized")
        delayIfNotUnitTest(1000)

        return Success(true.also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun initialize(
        storage: StorageInterface,
        http: HttpInterface,
        logger: LoggingInterface,
        crypto: CryptoManagerInterface?,
        randomSeed: String,
        credentialWalletClientInfo: CredentialWalletClientInfo,
        credentialWalletOptions: CredentialWalletOptions
    ): Result<CredentialWalletInfo, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD initialize")
        // Only the options are kept; storage, http, logger, crypto, seed and client info are
        // neither stored nor used.
        this.initializedWithOptions = credentialWalletOptions

        delayIfNotUnitTest(1000)
        return Success(DemoResponses.credentialWalletInfo
            .also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun isInitialized(): Result<Boolean, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD isInitialized")
        delayIfNotUnitTest(1000)

        // Reports isInitializedStatus, so a caller can set that field to make this method return
        // false.
        return Success(isInitializedStatus.also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun isReady(): Result<Boolean, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD isReady")
        delayIfNotUnitTest(1000)

        return Success(true.also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    /**
     * Read only by isInitialized. It defaults to true, and nothing in this class changes it.
     */
    var isInitializedStatus: Boolean = true

    override suspend fun setupUserIdentity(
        userId: String?,
        mnemonic: List<String>?
    ): Result<List<String>, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD setupUserIdentity")
        delayIfNotUnitTest(1000)
        // userId and mnemonic are ignored, and the canned mnemonic is returned whatever is passed.
        return Success(DemoResponses.getMnemonic().also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun getUserIdentity(): Result<UserIdentity, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD setupUserIdentity")
        delayIfNotUnitTest(1000)
        return Success(DemoResponses.getUserIdentity().also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    /**
     * The same fixed string is returned on every read.
     */
    override val deviceId: String get() {
        return "fake device ID"
    }

    override suspend fun validateDsr(
        unresolvedScopeRequest: UnresolvedScopeRequest?
    ): Result<ValidateDsrResponse, InternalSDKError> {
        // validateDsr, fetchValidateDsr and resolveSR reply immediately, with no simulated delay.
        log("CREDENTIAL WALLET - METHOD validateDsr unresolvedScopeRequest = $unresolvedScopeRequest")

        return Success(DemoResponses.getValidateDsrResponse().also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun fetchValidateDsr(url: String?): Result<UnresolvedScopeRequest, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD fetchValidateDsr url = $url")

        return Success(DemoResponses.getUnresolvedScopeRequest().also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun resolveSR(url: String?): Result<UnresolvedScopeRequest, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD fetchValidateDsr url = $url")

        // Returns the same canned unresolved scope request as fetchValidateDsr, whatever URL is
        // passed.
        return Success(DemoResponses.getUnresolvedScopeRequest().also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun initializeInteractiveValidation(processId: String?): Result<ValidationProcessResponse, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD initializeInteractiveValidation processId = $processId")

        // NETWORK_ERROR_THEN_SUCCESS fails exactly once. The mode becomes EVERYTHING before the
        // retryable error is returned, so a retry receives the everything process. This path skips
        // the delay and leaves validationProcess untouched.
        if(cwDemoMode == CWDemoMode.NETWORK_ERROR_THEN_SUCCESS) {
            cwDemoMode = CWDemoMode.EVERYTHING
            return Fail(
                InternalSDKError(
                    InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR
                )
            )
        }

        // DOCUMENT and every unlisted mode, including EVERYTHING, MANUAL_REVIEW and the
        // temporary-failure modes, go through readyForDocument, which may block on a network
        // request. The resume, non-document and fatal-failure processes are used as they are.
        // Assigning the field here is what lets executeValidationStep(s) build on this process.
        validationProcess = when (cwDemoMode) {
            CWDemoMode.RESUME_MANUAL_REVIEW_COMPLETE -> DemoResponses.resumeDocumentValidationProcessReviewComplete
            CWDemoMode.DOCUMENT -> DemoResponses.documentValidationProcess.readyForDocument()
            CWDemoMode.RESUME_MANUAL_REVIEW_STILL_BUSY -> DemoResponses.resumeDocumentValidationProcessStillReviewing
            CWDemoMode.NON_DOCUMENT -> DemoResponses.nonDocumentValidationProcess
            CWDemoMode.FATAL_FAILURE -> DemoResponses.fatalFailure
            else -> DemoResponses.everythingValidationProcess.readyForDocument()
        }
        delayIfNotUnitTest(3000)
        log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(validationProcess)}")
        return Success(
            ValidationProcessResponse(
                credentialRequestId = "credentialRequestId",
                process = validationProcess
            )
        )
    }

    /**
     * Creates an Onfido applicant when an API token is set and adds the document and
     * liveness SDK keys to the matching UCA parameters.
     */
    fun ValidationProcess.readyForDocument(): ValidationProcess {
        // An empty token skips the request and leaves applicantId null. Otherwise a multipart form
        // with fixed name fields is posted, and execute blocks the calling thread until the
        // response arrives. Any exception, including a Gson parse error, gives null, as does a
        // missing body.
        val applicantId =
            onfidoApiToken
                .ifEmpty { null }
                ?.let {
                    try {
                        val response = OkHttpClient().newCall(
                            Request.Builder()
                                .url("https://api.onfido.com/v2/applicants")
                                .addHeader("Authorization", "Token token=$it")
                                .post(
                                    MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("first_name", "Jane")
                                        .addFormDataPart("last_name", "Doe")
                                        .build()
                                )
                                .build()
                        ).execute()

                        // The body text is parsed into Applicant, and only its id is taken.
                        val result = response.body?.string()

                        if (result != null)
                            Gson().fromJson<Applicant>(result).id
                        else
                            null
                    } catch (ex: Exception) {
                        null
                    }
                }

        // Starts as the receiver and is replaced by a copy only when an applicant id was obtained,
        // so without one the Document UCA keeps its original parameters.
        var process = this

        // The id only gates this step and is never placed in the parameters. The Document UCA's
        // parameters are replaced, not extended, by the mobile token and two fixed signed-URL
        // values; other UCAs pass through unchanged.
        applicantId?.let {
            process = this.copy(
                state = this.state.copy(
                    ucasList = this.state.ucasList.map {
                        if (it.name == UCAName.Document.value)
                            it.copy(
                                parameters = listOf(
                                    ValidationProcessUcaParameters(
                                        "secrets.apiKey",
                                        onfidoMobileApiToken
                                    ),
                                    ValidationProcessUcaParameters(
                                        "frontSignedUrl",
                                        "aSignedS3Url"
                                    ),
                                    ValidationProcessUcaParameters("backSignedUrl", "aSignedS3Url")
                                )
                            )
                        else
                            it
                    }
                )
            )
        }

        // This step runs whether or not an applicant was created. The Liveness UCA's existing
        // parameters are copied, and the key and encryption key are appended after them. If
        // Liveness has null parameters, the ?. chain leaves them null and nothing is added.
        return process.copy(
            state = process.state.copy(
                ucasList = process.state.ucasList.map {
                    if (it.name == UCAName.Liveness.value)
                        it.copy(
                            parameters = it.parameters?.toMutableList()?.apply {
                                add(
                                    ValidationProcessUcaParameters(
                                        "secrets.key",
                                        facetecKey
                                    )
                                )
                                add(
                                    ValidationProcessUcaParameters(
                                        "secrets.encryptionKey",
                                        facetecEncryptionKey
                                    )
                                )
                            }
                        )
                    else
                        it
                }
            )
        )
    }

    override suspend fun executeValidationStep(
        processId: String?,
        validationStep: ValidationStep?
    ): Result<ValidationProcess, InternalSDKError> {
        // The update runs before logging and the delay, so the returned process already reflects
        // the step. A null step becomes an empty list, which appends nothing but still recomputes
        // the overall status from the current UCAs.
        updateValidationProcess(listOfNotNull(validationStep))
        log("CREDENTIAL WALLET - METHOD executeValidationStep processId = $processId validationStep = ${Gson().toJson(validationStep)}")

        delayIfNotUnitTest(3000)
        return Success(validationProcess.also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun executeValidationSteps(
        processId: String?,
        validationSteps: List<ValidationStep>?
    ): Result<ValidationProcess, InternalSDKError> {
        // A null list counts as empty. The whole batch goes through a single update, so
        // triedDocumentCount rises by at most one however many Document steps the batch holds.
        updateValidationProcess(validationSteps.orEmpty())
        log("CREDENTIAL WALLET - METHOD executeValidationInBatch processId = $processId validationSteps = ${Gson().toJson(validationSteps)}")

        delayIfNotUnitTest(3000)
        return Success(validationProcess.also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun checkVerifiableCredentialRequestStatus(
        credentialRequestId: String?
    ): Result<VerifiableCredentialRequest, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD checkVerifiableCredentialRequestStatus credentialRequestId = $credentialRequestId")

        return Success(DemoResponses.getVerifiableCredentialRequest().also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun signAndRetrieveCredential(credentialRequestId: String?): Result<VerifiableCredential, InternalSDKError> {
        log("CREDENTIAL WALLET - METHOD signAndRetrieveCredential credentialRequestId = $credentialRequestId")

        return Success(DemoResponses.getVerifiableCredential().also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    override suspend fun buildDsrResponse(
        eventType: DsrResponseEventType?,
        scopeRequest: UnresolvedScopeRequest?,
        credentialMatches: CredentialMatches?
    ): Result<DsrResponseStrategies, InternalSDKError> {
        log(
            "CREDENTIAL WALLET - METHOD buildDsrResponse eventType = ${Gson().toJson(eventType)} \nscopeRequest = ${Gson().toJson(
                scopeRequest
            )} \ncredentialMatches = ${Gson().toJson(credentialMatches)}"
        )
        // VERIFYING yields the manual reply, and every other event type, including null, yields
        // the standard reply; both wait the same 3000 ms.
        return when (eventType) {
            DsrResponseEventType.VERIFYING -> {
                delayIfNotUnitTest(3000)
                DemoResponses.getManualCredentialWalletSDKReply()
            }
            else -> {
                delayIfNotUnitTest(3000)
                DemoResponses.getCredentialWalletSDKReply()
            }
        }.let {
            Success(it.also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
        }
    }

    override suspend fun storeValidationEvidence(
        evidenceTypes: EvidenceTypes?,
        contentType: String?,
        base64Encoded: String?
    ): Result<String, InternalSDKError> {
        // Timber is called here whether or not isUnitTest holds, and the full base64 string is
        // included. The result is a fixed string whatever is stored.
        Timber.v("CREDENTIAL WALLET - METHOD storeValidationEvidence evidenceTypes = $evidenceTypes contentType = $contentType base64Encoded= $base64Encoded")
        delayIfNotUnitTest(500)

        return Success("hash")
    }

    override suspend fun listCredentials(
        constraints: String?,
        options: ListCredentialsOptions?,
    ): Result<String, InternalSDKError> {
        // Only constraints are logged, options are ignored, and the returned credentials string is
        // fixed.
        Timber.v("CREDENTIAL WALLET - METHOD listCredentials constraints = $constraints")
        delayIfNotUnitTest(500)

        return Success("credentials")
    }

    override suspend fun fetchValidationEvidence(sha256: String?): Result<String, InternalSDKError> {
        // fetchValidationEvidence returns a fixed string that has no link to anything
        // storeValidationEvidence received.
        Timber.v("CREDENTIAL WALLET - METHOD fetchValidationEvidence sha256 = $sha256")
        delayIfNotUnitTest(500)

        return Success("evidence")
    }

    override suspend fun getValidationProcessForCredential(credentialIdentifier: String?, idvId: String?, credentialRequestId: String?): Result<ValidationProcessResponse, InternalSDKError> {
        // Ignores all three identifiers and delegates with an empty processId. It therefore
        // inherits initializeInteractiveValidation's mode handling, including the one-time
        // retryable failure and the reassignment of validationProcess.
        return initializeInteractiveValidation("")
    }

    override suspend fun removeCredentialRequestInfo(credentialRequestId: String?): Result<Boolean, InternalSDKError> {
        // Succeeds immediately with true for any id, including null, and performs no delay.
        return Success(true.also { value -> log("CREDENTIAL WALLET - RESPONSE ${Gson().toJson(value)}") })
    }

    /**
     * Applies the given steps to the current demo process, simulating the backend's
     * status changes for the active [CWDemoMode].
     */
    private fun updateValidationProcess(steps: List<ValidationStep>) {
        // Each UCA takes the status computed for the first step that shares its name. UCAs with no
        // matching step keep their status, and steps naming no UCA in the list are ignored.
        // Example: steps [Document] over UCAs [Document, Liveness] change only Document, to
        // ACCEPTED outside MANUAL_REVIEW unless Document is in listOfNamesToFail.
        val updatedUcaList = validationProcess.state.ucasList.map { uca ->
            val validationStep = steps.find { it.name == uca.name }
            validationStep?.let {
                uca.copy(status = getUpdatedStatusForStep(it))
            } ?: uca
        }.toMutableList().apply {

            // The four confirmation UCAs are appended by the first call that includes a Document
            // step; a resubmitted Document step finds them there.
            if (steps.firstOrNull { it.name == UCAName.Document.value } != null && none { it.name == DemoResponses.ucaConfirmName.name }) {
                // These are appended after the status mapping above. So, in the call that first
                // adds them, a step naming a confirmation UCA is not applied. They do count toward
                // the overall status computed next.
                add(DemoResponses.ucaConfirmName)
                add(DemoResponses.ucaConfirmDocumentType)
                add(DemoResponses.ucaConfirmDob)
                add(DemoResponses.ucaConfirmDocumentIssueCountry)
            }
        }

        // The status is COMPLETE only when every UCA, including any just appended, is ACCEPTED, so
        // an empty list also gives COMPLETE. Each later block repeats this recomputation after its
        // own change, so the stored status always matches the stored list.
        validationProcess = validationProcess.copy(
            state = validationProcess.state.copy(
                status = if (updatedUcaList.firstOrNull { it.status != UCAStatus.ACCEPTED } != null) {
                    ValidationProcessStatus.IN_PROGRESS
                } else {
                    ValidationProcessStatus.COMPLETE
                },
                ucasList = updatedUcaList
            )
        )

        // Triggered by a PhoneVerification or EmailVerification step, and it re-reads the process
        // just stored. Both propagations are checked whichever step triggered it: PhoneNumber
        // becomes ACCEPTED when PhoneVerification is ACCEPTED, and ContactEmail likewise from
        // EmailVerification. Example: a PhoneVerification step whose values join to 11111 becomes
        // ACCEPTED above, and here lifts PhoneNumber from VALIDATING to ACCEPTED.
        steps.firstOrNull { it.name == UCAName.PhoneVerification.value || it.name == UCAName.EmailVerification.value }
            ?.let {
                val phoneAndEmailUpdatedUcaList = validationProcess.state.ucasList.map { uca ->
                    uca.takeIf {
                        UCAName.PhoneNumber.value == uca.name
                                && validationProcess.state.ucasList.find { ucaFromValidationProcess ->
                            ucaFromValidationProcess.name == UCAName.PhoneVerification.value
                        }?.status == UCAStatus.ACCEPTED
                    }?.copy(
                        status = UCAStatus.ACCEPTED
                    ) ?: uca.takeIf {
                        UCAName.ContactEmail.value == uca.name &&
                                validationProcess.state.ucasList.find { ucaFromValidationProcess ->
                                    ucaFromValidationProcess.name == UCAName.EmailVerification.value
                                }?.status == UCAStatus.ACCEPTED
                    }?.copy(
                        status = UCAStatus.ACCEPTED
                    ) ?: uca
                }

                validationProcess = validationProcess.copy(
                    state = validationProcess.state.copy(
                        status = if (phoneAndEmailUpdatedUcaList.firstOrNull { it.status != UCAStatus.ACCEPTED } != null) {
                            ValidationProcessStatus.IN_PROGRESS
                        } else {
                            ValidationProcessStatus.COMPLETE
                        },
                        ucasList = phoneAndEmailUpdatedUcaList
                    )
                )
            }

        // A document DOB or legal name step whose values differ from the extracted ones goes to manual review
        steps.find { step ->
            (step.name == UCAName.DocumentDateOfBirth.value
                    || step.name == UCAName.DocumentLegalName.value)
                    && step.values.map { stepValue ->
                validationProcess.state.ucasList.find { uca ->
                    uca.name == step.name
                }?.value?.find { ucaValue ->
                    ucaValue.name == stepValue.name && ucaValue.value != stepValue.value
                } != null
            }.reduce { mismatch, next ->
                mismatch || next
            }
        }?.let {
            // For each value of a DOB or legal-name step, the UCA of the same name is searched for
            // a same-named value that differs, and reduce ORs these checks. One differing field is
            // enough, and a step value with no same-named UCA value counts as a match. Example:
            // stored day=1, month=2 against step day=1, month=3 gives [false, true], which is a
            // mismatch. Such steps need at least one value, since reduce throws on an empty list.
            val mismatchUpdatedUcaList = validationProcess.state.ucasList.map { uca ->
                if (uca.name == UCAName.DocumentDateOfBirth.value
                    || uca.name == UCAName.DocumentLegalName.value
                ) {
                    // Both the DOB and legal-name UCAs go to VALIDATING, even if only one of them
                    // differed. Their parameters are replaced outright by the manualReview flag,
                    // so the process stays IN_PROGRESS.
                    uca.copy(
                        status = UCAStatus.VALIDATING,
                        parameters = listOf(ValidationProcessUcaParameters("manualReview", "true"))
                    )
                } else
                    uca
            }

            validationProcess = validationProcess.copy(
                state = validationProcess.state.copy(
                    status = if (mismatchUpdatedUcaList.firstOrNull { it.status != UCAStatus.ACCEPTED } != null) {
                        ValidationProcessStatus.IN_PROGRESS
                    } else {
                        ValidationProcessStatus.COMPLETE
                    },
                    ucasList = mismatchUpdatedUcaList
                )
            )
        }

        // This applies only in MANUAL_REVIEW, and only when a Liveness step is present and
        // Liveness is now ACCEPTED. The Document UCA's parameters are then replaced by the
        // manualReview flag, while its status is left alone; a Document step in this mode has
        // already set it to VALIDATING.
        if (cwDemoMode == CWDemoMode.MANUAL_REVIEW) {
            steps.firstOrNull { it.name == UCAName.Liveness.value }?.let {
                val failedLivenessUpdatedUcaList = validationProcess.state.ucasList.map { uca ->
                    uca.takeIf {
                        UCAName.Document.value == uca.name
                                && validationProcess.state.ucasList.find { ucaFromValidationProcess ->
                            ucaFromValidationProcess.name == UCAName.Liveness.value
                        }?.status == UCAStatus.ACCEPTED
                    }?.copy(
                        parameters = listOf(
                            ValidationProcessUcaParameters(
                                "manualReview",
                                "true"
                            )
                        )
                    ) ?: uca
                }

                validationProcess = validationProcess.copy(
                    state = validationProcess.state.copy(
                        status = if (failedLivenessUpdatedUcaList.firstOrNull { it.status != UCAStatus.ACCEPTED } != null) {
                            ValidationProcessStatus.IN_PROGRESS
                        } else {
                            ValidationProcessStatus.COMPLETE
                        },
                        ucasList = failedLivenessUpdatedUcaList
                    )
                )
            }

        }

        // Both temporary-failure modes share this block. Once Liveness is ACCEPTED, a Liveness
        // step pushes Document back to AWAITING_USER_INPUT with four document error codes,
        // overriding any ACCEPTED the mapping set, so the process stays IN_PROGRESS.
        if (cwDemoMode == CWDemoMode.TEMPORARY_FAILURE_THEN_FATAL_FAILURE || cwDemoMode == CWDemoMode.TEMPORARY_FAILURE_THEN_SUCCESS) {
            steps.firstOrNull { it.name == UCAName.Liveness.value }?.let {
                val failedLivenessUpdatedUcaList = validationProcess.state.ucasList.map { uca ->
                    uca.takeIf {
                        UCAName.Document.value == uca.name
                                && validationProcess.state.ucasList.find { ucaFromValidationProcess ->
                            ucaFromValidationProcess.name == UCAName.Liveness.value
                        }?.status == UCAStatus.ACCEPTED
                    }?.copy(
                        status = UCAStatus.AWAITING_USER_INPUT,
                        errors = listOf(
                            ErrorCodes.ERROR_IDV_MRT_INVALID_DOC.str,
                            ErrorCodes.ERROR_IDV_MRT_QUALITY.str,
                            ErrorCodes.ERROR_IDV_MRT_REQUIREMENTS_FAIL.str,
                            ErrorCodes.ERROR_IDV_MRT_EXPIRED.str
                        ),
                    ) ?: uca
                }
                validationProcess = validationProcess.copy(
                    state = validationProcess.state.copy(
                        status = if (failedLivenessUpdatedUcaList.firstOrNull { it.status != UCAStatus.ACCEPTED } != null) {
                            ValidationProcessStatus.IN_PROGRESS
                        } else {
                            ValidationProcessStatus.COMPLETE
                        },
                        ucasList = failedLivenessUpdatedUcaList
                    )
                )
            }

            // Reached only from the second call that carries a Document step. Example in
            // TEMPORARY_FAILURE_THEN_SUCCESS: a Document step moves the count from 0 to 1, a
            // Liveness step sets Document to AWAITING_USER_INPUT, and a second Document step
            // (count 1) makes Document ACCEPTED with its errors cleared. In
            // TEMPORARY_FAILURE_THEN_FATAL_FAILURE the UCAs keep what the mapping set, and the
            // status is forced to FAILED.
            steps.firstOrNull {
                triedDocumentCount > 0 && it.name == UCAName.Document.value
            }?.let {
                val documentUpdatedUcaList = validationProcess.state.ucasList.map { uca ->
                    uca.takeIf {
                        UCAName.Document.value == uca.name
                                && validationProcess.state.ucasList.find { ucaFromValidationProcess ->
                            ucaFromValidationProcess.name == UCAName.Liveness.value
                        }?.status == UCAStatus.ACCEPTED
                                &&
                                cwDemoMode == CWDemoMode.TEMPORARY_FAILURE_THEN_SUCCESS
                    }?.copy(
                        status = UCAStatus.ACCEPTED,
                        errors = listOf()
                    ) ?: uca
                }
                validationProcess = validationProcess.copy(
                    state = validationProcess.state.copy(
                        status = if (cwDemoMode == CWDemoMode.TEMPORARY_FAILURE_THEN_FATAL_FAILURE) {
                            ValidationProcessStatus.FAILED
                        } else if (documentUpdatedUcaList.firstOrNull { it.status != UCAStatus.ACCEPTED } != null) {
                            ValidationProcessStatus.IN_PROGRESS
                        } else {
                            ValidationProcessStatus.COMPLETE
                        },
                        ucasList = documentUpdatedUcaList
                    )
                )
            }
        }

        // The count is raised last so that every check above still sees the count from before this
        // call.
        if (steps.firstOrNull { it.name == UCAName.Document.value } != null) {
            triedDocumentCount++
        }
    }

    /**
     * Checks run in order and the first match wins. Document in MANUAL_REVIEW gives VALIDATING;
     * SocialSecurityNumber whose values join to 555555555 gives INVALID; PhoneVerification or
     * EmailVerification whose values do not join to 11111 gives INVALID. PhoneNumber and
     * ContactEmail get VALIDATING until a verification step promotes them. Names in
     * listOfNamesToFail get INVALID, and everything else gets ACCEPTED.
     */
    private fun getUpdatedStatusForStep(validationStep: ValidationStep) =

        UCAName.fromString(validationStep.name).let { ucaName ->
            if (ucaName == UCAName.Document && cwDemoMode == CWDemoMode.MANUAL_REVIEW) {
                UCAStatus.VALIDATING
            } else if (ucaName == UCAName.SocialSecurityNumber
                && validationStep.values.map { it.value }.reduce { first, second -> "$first$second" } == "555555555"
            ) {
                UCAStatus.INVALID
            } else if ((ucaName == UCAName.PhoneVerification || ucaName == UCAName.EmailVerification)
                && validationStep.values.map { it.value }.reduce { first, second -> "$first$second" } != "11111"
            ) {
                UCAStatus.INVALID
            } else {

                if (ucaName == UCAName.PhoneNumber || ucaName == UCAName.ContactEmail) {
                    UCAStatus.VALIDATING
                } else {
                    if (listOfNamesToFail.contains(ucaName)) {
                        UCAStatus.INVALID
                    } else {
                        UCAStatus.ACCEPTED
                    }
                }
            }
        }

    /**
     * Gson parses the applicant response into this class, and only id is ever read from it.
     */
    data class Applicant(
        val id: String,
    )
}
