/*
 * Drives an identity-verification session: it initializes the credential wallet SDK, loads
 * liveness configs, enrolls or authenticates a face through the liveness flow, fetches and
 * resolves a scope request, and replies credential by credential while running the interactive
 * steps that the server's validation process asks for. The cached validationProcess is the shared
 * state that picks each next step: steps refresh it through updateValidationProcess, and
 * calculateFlowToDo reads its UCA statuses to choose the next lambda from userFlowMap. Screens
 * call back through the overridden flow-logic methods, which block with runBlocking and send
 * validation steps for the current processId. initialize must run before any method that reads the
 * lateinit credentialWalletInitializedResult, and reply and waitForDeferredCredentialJob join
 * background jobs before reading the results those jobs leave behind.
 */
package com.valvatia.idvaas.flow

import com.valvatia.FeatureToggler
import com.valvatia.aws.AWSDownloader
import com.valvatia.connectivity.ConnectivityChecker
import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessResponse
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.VerifiableCredential
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.credentialwalletsdk.createErrorList
import com.valvatia.credentialwalletsdk.getParameterValue
import com.valvatia.credentialwalletsdk.getStatusAndManualStatus
import com.valvatia.credentialwalletsdk.getUca
import com.valvatia.credentialwalletsdk.getVerificationStepForError
import com.valvatia.credentialwalletsdk.hasUcaErrors
import com.valvatia.credentialwalletsdk.isAwaitingConfirmation
import com.valvatia.credentialwalletsdk.shouldShowFailedScreen
import com.valvatia.idvaas.flow.document.Document
import com.valvatia.idvaas.flow.document.DocumentFlowLogic
import com.valvatia.idvaas.flow.email.EmailFlowLogic
import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowLogic
import com.valvatia.idvaas.flow.liveid.LiveId
import com.valvatia.idvaas.flow.liveid.LiveIdFlowLogic
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.flow.liveness.Liveness
import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider
import com.valvatia.idvaas.flow.liveness.LivenessFlowLogic
import com.valvatia.idvaas.flow.liveness.replyNextCredential
import com.valvatia.idvaas.flow.liveness.startCredentialSignJob
import com.valvatia.idvaas.flow.phone.PhoneNumber
import com.valvatia.idvaas.flow.phone.PhoneNumberFlowLogic
import com.valvatia.idvaas.flow.verification.VerificationCodeFlowLogic
import com.valvatia.idvaas.service.sip.SipProvider
import com.valvatia.idvaas.service.sip.SipService
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.HeaderCache
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.shared.util.isValidEmail
import com.valvatia.idvaas.flow.collectHealthConnect as collectHealthConnectStep
import com.valvatia.idvaas.flow.collectLiveId as collectLiveIdStep
import com.valvatia.idvaas.flow.collectPhoneNumber as collectPhoneNumberStep
import com.valvatia.idvaas.flow.collectPhoneVerificationCode as collectPhoneVerificationCodeStep
import com.valvatia.idvaas.flow.collectSsn as collectSsnStep
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import timber.log.Timber

/**
 * One interactive step: it takes the flow data and returns it, possibly changed, or an error.
 * Steps are compared by reference in processedFlows, so each step is kept in a property and the
 * same lambda object is found again.
 */
private typealias FlowStep = suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError>

/**
 * Holds the state of one verification session and also serves as the logic object that the phone,
 * code, email, document, liveness, LiveId and error screens call back into, so those screens and
 * the reply loop share the same cached process.
 */
class FlowManager internal constructor(
    internal val flowProvider: FlowProvider,
    internal val credentialWalletLogic: CredentialWalletLogic,
    internal val livenessCheckProvider: LivenessCheckProvider,
    internal val sipProvider: SipProvider,
    internal val awsDownloader: AWSDownloader,
    internal val connectivityChecker: ConnectivityChecker,
    internal val dataStorageInterface: StorageInterface
) : PhoneNumberFlowLogic, VerificationCodeFlowLogic, EmailFlowLogic, DocumentFlowLogic, LivenessFlowLogic, LiveIdFlowLogic, ErrorProcessingFlowLogic, ProgressProvider {
    // Last known copy of the server's validation process; null until a fetch or a step response
    // sets it. calculateFlowToDo, the confirm loop and resubmitDetail all read this copy and not
    // the server.
    internal var validationProcess: ValidationProcess? = null
    // Id of the process that executeValidationStep, executeValidationSteps and the selfie step
    // address; while it is null those calls return an InternalError "processId is missing". resume
    // sets it.
    var processId: String? = null
        internal set
    // Only the ValidationProcessResponse overload of updateValidationProcess writes this, so a
    // plain process update leaves the previous request id in place.
    internal var credentialRequestId: String? = null
    // Current screen state; changeProgress writes it and setProgressListener replays it to a newly
    // attached listener.
    var progressState: ProgressState = ProgressState.LoadingLogo
    // Outcome of SDK initialization, reused as the first link of the launchLivenessFlow,
    // getUnresolvedScopeRequest, resolve, reply and fetchSipUrl chains so that a failed init fails
    // them all. It is lateinit: reading it before initialize has run throws
    // UninitializedPropertyAccessException.
    private lateinit var credentialWalletInitializedResult: Result<Unit, InternalSDKError>

    // Most recent finalize job started by createDeferredCredentialProcessingJob; null until reply
    // first succeeds without a retryable error.
    internal var deferredCredentialProcessingJob: Job? = null
    // Read by waitForDeferredCredentialJob after it joins the finalize job; being lateinit,
    // reading it before any assignment throws.
    internal lateinit var credentialWalletFinalizeResult: Result<ParsedClaimData, InternalSDKError>
    // Written by the jobs that enrollIfNotEnrolled and authenticateIfRequired launch.
    // waitAndCheckResultForEnrollmentAndAuthentication reads it after joining such a job, and null
    // there counts as success.
    var enrollmentOrAuthenticationResult: Result<IdentityAuthResponse, InternalSDKError>? = null

    internal var applicationPackageName: String? = null

    internal val ignoredErrorCodes = arrayOf(InternalSDKError.ErrorCode.UserCancelled)

    // Passes the data on while online; offline it shows the no-internet screen and continues once
    // that screen completes.
    private val checkConnectivity: FlowStep = { flowControlData ->
        FlowManagerCheckConnectivity(this)(flowControlData)
    }
    // The Boolean is ignoreUcaErrors: the first pass in resolveCredentialWithInteractiveValidation
    // passes true, and the pass after the flows run out with UCA errors left passes false.
    private val doHandleInteractiveValidationErrors: suspend (FlowControlData, Boolean) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData, ignoreUcaErrors ->
            InteractiveValidationErrorHandler(this)(flowControlData, ignoreUcaErrors)
        }
    // Mapped to UserFlowKey.Liveness; it runs SelfieMd5Step, then SelfieSha256Step, then
    // SelfieValidationStep, each reading one stored selfie value before the next starts.
    val submitSelfie: suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData -> SelfieMd5Step()(flowControlData) }
    // Mapped to UserFlowKey.IdentityAuthId; the whole step lives in SubmitIdentityAuthIdAction,
    // which gets this manager.
    val submitIdentityAuthId: suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData -> SubmitIdentityAuthIdAction(this)(flowControlData) }
    // Mapped to UserFlowKey.ApplicationIdentifier and run through
    // SubmitApplicationIdentifierAction.
    val submitApplicationIdentifier: suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData -> SubmitApplicationIdentifierAction(this)(flowControlData) }
    // Mapped to UserFlowKey.SelfieImage and run through SubmitSelfieImageStart.
    val submitSelfieImage: suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData -> SubmitSelfieImageStart(this)(flowControlData) }
    // Each collect step wraps a top-level function or helper object in its own property, which
    // gives it the single stable identity that processedFlows and the removal of flowsToReprocess
    // depend on.
    private val collectSsn: FlowStep = { flowControlData -> collectSsnStep(flowControlData) }
    private val collectAddress: FlowStep = { flowControlData -> FlowManagerCollectAddress(this)(flowControlData) }
    private val collectPhoneNumber: FlowStep = { flowControlData -> collectPhoneNumberStep(flowControlData) }
    private val collectEmail: FlowStep = { flowControlData -> collectEmailStep(flowControlData) }
    private val collectContactEmail: FlowStep = { flowControlData -> FlowManagerCollectContactEmail(this)(flowControlData) }
    private val collectEmailVerificationCode: FlowStep =
        { flowControlData -> collectEmailVerificationCodeStep(flowControlData) }
    private val collectPhoneVerificationCode: FlowStep =
        { flowControlData -> collectPhoneVerificationCodeStep(flowControlData) }
    private val collectDocument: FlowStep = { flowControlData -> collectDocumentStep(flowControlData) }
    private val collectLiveId: FlowStep = { flowControlData -> collectLiveIdStep(flowControlData) }
    private val collectHealthConnect: FlowStep = { flowControlData -> collectHealthConnectStep(flowControlData) }
    // Not in userFlowMap; only the confirm loop of resolveCredentialWithInteractiveValidation runs
    // it, while UCAs await confirmation.
    private val showConfirmDetails: FlowStep = { flowControlData -> ShowConfirmDetailsAction(this)(flowControlData) }

    // Turns a UCA's flow key into its step. The order in which steps run comes from the order of
    // ucasList, not from this map, and a key with no entry here is skipped by calculateFlowToDo.
    // Note that DocumentImages runs collectLiveId.
    private val userFlowMap: Map<UserFlowKey, FlowStep> = mapOf(
        UserFlowKey.PhoneNumber to collectPhoneNumber,
        UserFlowKey.PhoneVerification to collectPhoneVerificationCode,
        UserFlowKey.Email to collectEmail,
        UserFlowKey.ContactEmail to collectContactEmail,
        UserFlowKey.EmailVerification to collectEmailVerificationCode,
        UserFlowKey.Document to collectDocument,
        UserFlowKey.HealthConnect to collectHealthConnect,
        UserFlowKey.Liveness to submitSelfie,
        UserFlowKey.DocumentImages to collectLiveId,
        UserFlowKey.IdentityAuthId to submitIdentityAuthId,
        UserFlowKey.SelfieImage to submitSelfieImage,
        UserFlowKey.Address to collectAddress,
        UserFlowKey.Ssn to collectSsn,
        UserFlowKey.ApplicationIdentifier to submitApplicationIdentifier
    )

    internal var sipService: SipService? = null
    // Null until setProgressListener; changeProgress still records the state without it.
    private var progressChangedCallback: ProgressChangedCallback? = null

    // Applies a full response: the process and the credential request id it carries replace the
    // cached ones.
    internal fun updateValidationProcess(updatedValidationProcess: ValidationProcessResponse) {
        validationProcess = updatedValidationProcess.process
        credentialRequestId = updatedValidationProcess.credentialRequestId
        // Records the check time as epoch milliseconds in a string. getLastCheckedTime formats
        // that string.
        dataStorageInterface.setWithStorageKey(
            StorageKey.LAST_VALIDATION_PROCESS_CHECK,
            DateTime.now().millis.toString()
        )
    }

    // Takes a bare process from a step or recheck; credentialRequestId stays as it was and only
    // the process and check time change.
    internal fun updateValidationProcess(updatedValidationProcess: ValidationProcess) {
        validationProcess = updatedValidationProcess
        dataStorageInterface.setWithStorageKey(
            StorageKey.LAST_VALIDATION_PROCESS_CHECK,
            DateTime.now().millis.toString()
        )
    }

    // Returns the check time as HH:mm:ss, or "" when the storage read fails, for example when no
    // check has been recorded yet.
    override fun getLastCheckedTime(): String =
        (dataStorageInterface.getWithStorageKey(StorageKey.LAST_VALIDATION_PROCESS_CHECK).mapSuccess {
            LastCheckedTimeFormatter(it)
        } as? Success)?.value.orEmpty()

    // Fetches the cached process again by its id, replaces the cache and returns the fail-screen
    // map for the fresh copy. Without a cached process it fails with InternalError and does not
    // call the wallet.
    override suspend fun recheckValidationProcess(): Result<Map<String, Any>, InternalSDKError> {
        return validationProcess?.let { currentValidationProcess ->
            credentialWalletLogic.getValidationProcess(currentValidationProcess.id).mapSuccess { updatedValidationProcess ->
                updateValidationProcess(updatedValidationProcess)
                extractUserFlowKeys(updatedValidationProcess.process)
            }
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "validationProcess is missing"
            )
        )
    }

    // The fail screen's map while the process still needs that screen. An empty map closes it.
    private fun extractUserFlowKeys(validationProcess: ValidationProcess): Map<String, Any> =
        if (validationProcess.shouldShowFailedScreen()) mapOf(
            errorMapKey to validationProcess.createErrorList(),
            validationProcessStatusKey to validationProcess.getStatusAndManualStatus()
        ) else emptyMap()

    // The selfie is saved first and identityAuthId is stored only after that succeeds; mapSuccess
    // {} then drops the stored value so the caller gets Unit. A failure at either step is returned
    // as it is.
    override fun saveEnrollment(
        liveness: Liveness,
        identityAuthId: String
    ): Result<Unit, InternalSDKError> {
        // Typed seed so that the following steps can chain on a Result<Unit, InternalSDKError>.
        val initialResult: Result<Unit, InternalSDKError> = Success(Unit)
        return initialResult.mapSuccessToResult {
            SelfieEnrollmentSaver(this, liveness)(Unit)
        }.mapSuccessToResult {
            dataStorageInterface.setWithStorageKey(StorageKey.IDENTITY_AUTH_ID, identityAuthId)
        }.mapSuccess { }
    }

    // A LiveId enrollment is saved from its liveness part alone, through the same path as a selfie
    // enrollment.
    override fun saveLiveIdEnrollment(
        liveId: LiveId,
        identityAuthId: String
    ): Result<Unit, InternalSDKError> {
        return saveEnrollment(liveId.liveness, identityAuthId)
    }

    // Stores each captured side as document evidence and saves the hash it gets back, front
    // first. The first failure stops the rest.
    override fun saveLiveIdDocumentImages(document: Document): Result<Unit, InternalSDKError> = runBlocking {
        // Sides that were not captured are left out: with only a front the wallet is called once,
        // and with neither side the fold returns its Success(Unit) seed without any call.
        listOfNotNull(
            document.front?.let { Triple(EvidenceTypes.idDocumentFront, StorageKey.DOCUMENT_FRONT_SHA_256, it) },
            document.back?.let { Triple(EvidenceTypes.idDocumentBack, StorageKey.DOCUMENT_BACK_SHA_256, it) }
        ).fold(Success<Unit, InternalSDKError>(Unit) as Result<Unit, InternalSDKError>) { result, (type, key, side) ->
            result.suspendMapSuccessToResult {
                // The wallet returns the evidence hash, which is stored under the side's key
                // (DOCUMENT_FRONT_SHA_256 or DOCUMENT_BACK_SHA_256).
                credentialWalletLogic.storeValidationEvidence(type, "image/jpeg", side.id)
                    .mapSuccessToResult { dataStorageInterface.setWithStorageKey(key, it) }.mapSuccess { }
            }
        }
    }

    // Blocking bridge for screens; forceRefetch makes it fetch even when every liveness config is
    // already initialized.
    override fun refetchConfigs(): Result<Unit, InternalSDKError> = runBlocking {
        fetchLivenessConfigs(forceRefetch = true)
    }

    // Skips the network when all liveness configs are initialized and no refetch is forced.
    // Otherwise it reads the ZOOM_ENABLED external config and hands it to LivenessConfigsFetcher,
    // whose result is returned.
    suspend fun fetchLivenessConfigs(forceRefetch: Boolean = false): Result<Unit, InternalSDKError> {
        return if (livenessCheckProvider.isAllLivenessConfigsInitialized && !forceRefetch) {
            Success(Unit)
        } else {
            Timber.d("CW Initialized, fetching Configs")
            credentialWalletLogic.getExternalServiceConfig(ExternalServiceConfigs.ZOOM_ENABLED)
                .suspendMapSuccessToResult(LivenessConfigsFetcher(this))
        }
    }

    // The config fetch runs whether or not SDK init succeeded, and its result is not returned.
    // launchLivenessFlow later checks isAllLivenessConfigsInitialized on its own.
    suspend fun initialize(): Result<Unit, InternalSDKError> {
        credentialWalletInitializedResult = credentialWalletLogic.initializeSdk().also {
            fetchLivenessConfigs()
        }
        return credentialWalletInitializedResult
    }

    // Defaults to taking UCA errors into account; only the first pass of
    // resolveCredentialWithInteractiveValidation asks to ignore them.
    internal suspend fun handleInteractiveValidationErrors(
        flowControlData: FlowControlData,
        ignoreUcaErrors: Boolean = false
    ): Result<FlowControlData, InternalSDKError> {
        return doHandleInteractiveValidationErrors(flowControlData, ignoreUcaErrors)
    }

    // The state is recorded even without a listener, so a listener attached later receives it; the
    // optional callback is passed to the listener unchanged.
    fun changeProgress(progressState: ProgressState, callback: SoftCloseIgniteCallback? = null) {
        this.progressState = progressState
        progressChangedCallback?.progressChanged(progressState, callback)
    }

    // Any failed read of the stored id is reported as UserNotEnrolled, keeping the storage error's
    // message.
    fun getIdentityAuthId(): Result<String, InternalSDKError> {
        return dataStorageInterface.getWithStorageKey(StorageKey.IDENTITY_AUTH_ID).mapFailure {
            InternalSDKError(InternalSDKError.ErrorCode.UserNotEnrolled, it.message)
        }
    }

    // A successful read of IDENTITY_AUTH_ID becomes a UserAlreadyEnrolled failure. Every other
    // failure, including a missing key, is turned into Success(Unit) and leads to the ENROLLMENT
    // liveness flow. Example: stored id present gives Fail(UserAlreadyEnrolled); read fails with
    // any other code and the flow starts.
    suspend fun enroll(userId: String? = null): Result<IdentityAuthResponse, InternalSDKError> {
        return dataStorageInterface.getWithStorageKey(StorageKey.IDENTITY_AUTH_ID)
            .mapSuccessToResult {
                Fail<Unit, InternalSDKError>(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.UserAlreadyEnrolled,
                        "identityAuthId is already stored"
                    )
                )
            }
            .mapFailureToResult { error ->
                // Only an existing enrollment stops the flow; a missing identityAuthId means enrolling
                if (error.errorCode == InternalSDKError.ErrorCode.UserAlreadyEnrolled) {
                    Fail(error)
                } else {
                    Success(Unit)
                }
            }
            .suspendMapSuccessToResult {
                // Sets the external user id header before the flow starts; a null userId leaves
                // any earlier header in place.
                userId?.also { HeaderCache.externalUserId = it }
                launchLivenessFlow(FaceCaptureMode.ENROLLMENT)
            }
    }

    suspend fun authenticate(
        identityAuthId: String? = null,
        userId: String? = null
    ): Result<IdentityAuthResponse, InternalSDKError> {
        // A non-empty argument wins; otherwise the stored id is used, and a failed read counts as
        // "". Example: identityAuthId "" with "x1" stored authenticates with "x1"; null with
        // nothing stored returns UserNotEnrolled for LIVENESS_AUTHENTICATION.
        return (identityAuthId.takeIf { it.orEmpty().isNotEmpty() }
            ?: (dataStorageInterface.getWithStorageKey(StorageKey.IDENTITY_AUTH_ID)
                .orElse("")).takeIf { it.isNotEmpty() })?.let {
            userId?.also { HeaderCache.externalUserId = it }
            launchLivenessFlow(FaceCaptureMode.AUTHENTICATION, it)
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.UserNotEnrolled,
                "identityAuthId was null and was also not found in storage or we failed to retrieve it from storage",
                InternalSDKError.VerificationStep.LIVENESS_AUTHENTICATION
            )
        )
    }

    suspend fun listCredentials(
        constraints: String,
        options: ListCredentialsOptions
    ): Result<String, InternalSDKError> {
        return credentialWalletLogic.listCredentials(constraints, options)
    }

    suspend fun fetchValidationEvidence(sha256: String): Result<String, InternalSDKError> {
        return credentialWalletLogic.fetchValidationEvidence(sha256)
    }

    // Shows the loading state first, then needs both a successful SDK init and initialized
    // liveness configs before the liveness flow starts with the capture mode and enrollment id.
    // Enrollment passes the default "".
    internal suspend fun launchLivenessFlow(
        faceCaptureModeArg: FaceCaptureMode,
        identityAuthId: String = ""
    ): Result<IdentityAuthResponse, InternalSDKError> {
        changeProgress(ProgressState.LoadingLogo)
        return credentialWalletInitializedResult.mapSuccessToResult {
            if (livenessCheckProvider.isAllLivenessConfigsInitialized) {
                Success(Unit)
            } else {
                Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.InternalError,
                        "liveness configs are not initialized"
                    )
                )
            }
        }.suspendMapSuccessToResult {
            flowProvider.livenessFlow.start(mapOf(faceCaptureMode to faceCaptureModeArg, enrollmentIdKey to identityAuthId))
        }
    }

    // A failed read is turned into "", so the launch always happens and the returned job is null
    // only when the chain fails before launching. The job enrolls only when ZoOm is enabled, the
    // request needs authentication and no id is stored; otherwise it records
    // Success(IdentityAuthResponse("")). The caller passes the job on so that reply can join it.
    suspend fun enrollIfNotEnrolled(
        coroutineContextProvider: CoroutineContextProvider,
        unresolvedScopeRequest: UnresolvedScopeRequest,
    ): Job? {
        var enrollmentOrAuthenticationJob: Job? = null
        dataStorageInterface.getWithStorageKey(StorageKey.IDENTITY_AUTH_ID).mapFailureToResult {
            Success<String, InternalSDKError>("")
        }.mapSuccess { identityAuthId ->
            enrollmentOrAuthenticationJob = GlobalScope.launch(coroutineContextProvider.io) {
                enrollmentOrAuthenticationResult =
                    if (FeatureToggler.zoomEnabled && unresolvedScopeRequest.isAuthenticationRequired() && identityAuthId.isEmpty()) {
                        enroll()
                    } else {
                        Success(IdentityAuthResponse(""))
                    }
            }
        }.mapFailure {
            enrollmentOrAuthenticationResult = Fail(it)
            it
        }

        return enrollmentOrAuthenticationJob
    }

    // Returns null, and records nothing, unless authentication is forced or required and ZoOm is
    // enabled. The job calls authenticate() without arguments, so the stored identityAuthId is
    // used.
    fun authenticateIfRequired(
        coroutineContextProvider: CoroutineContextProvider,
        forceAuthentication: Boolean,
        unresolvedScopeRequest: UnresolvedScopeRequest,
    ): Job? {
        return if (forceAuthentication || unresolvedScopeRequest.isAuthenticationRequired()) {
            if (FeatureToggler.zoomEnabled) {
                // If we need to re-authenticate with ZoOm, command it.
                GlobalScope.launch(coroutineContextProvider.io) {
                    enrollmentOrAuthenticationResult = authenticate()
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    // Needs a successful SDK init; the base URL that SipBaseUrlFetcher gets is handed to
    // SipServiceUpdater. The function returns nothing, so a failure along the chain is not
    // reported.
    suspend fun fetchSipUrl() {
        credentialWalletInitializedResult.suspendMapSuccessToResult {
            SipBaseUrlFetcher(this)(Unit)
        }.mapSuccess { sipUrl ->
            SipServiceUpdater(this)(sipUrl)
        }
    }

    // The checks run in order and the first one that fails wins. Example: an empty app id together
    // with an invalid email gives ApplicationIdentifierEmpty; valid input falls through to the
    // init result, then ScopeRequestFetcher and UnresolvedScopeRequestMapper.
    suspend fun getUnresolvedScopeRequest(internalSDKRequest: InternalSDKRequest): Result<UnresolvedScopeRequest, InternalSDKError> {
        changeProgress(ProgressState.LoadingLogo)
        val checkedResult: Result<Unit, InternalSDKError> = when {
            internalSDKRequest.applicationIdentifier.isEmpty() -> {
                Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.ApplicationIdentifierEmpty,
                        "App ID is empty"
                    )
                )
            }
            !internalSDKRequest.email.isValidEmail() -> {
                Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.InvalidEmail,
                        "email is invalid"
                    )
                )
            }
            else -> credentialWalletInitializedResult
        }
        return checkedResult
            .mapSuccessToResult {
                ScopeRequestFetcher(this, internalSDKRequest)(Unit)
            }
            .suspendMapSuccessToResult(UnresolvedScopeRequestMapper())
    }

    suspend fun setupUser(
        userId: String?,
        mnemonic: List<String>?
    ): Result<UserIdentity, InternalSDKError> {
        return credentialWalletLogic.setupUser(userId, mnemonic)
    }

    // Init result, then liveness configs (skipped when already loaded), then the wallet's
    // credential matches for the request; the first failure ends the chain. On success the matches
    // are wrapped together with the request in a ResolveSummary.
    suspend fun resolve(unresolvedScopeRequest: UnresolvedScopeRequest): Result<ResolveSummary, InternalSDKError> {
        return credentialWalletInitializedResult.suspendMapSuccessToResult {
            fetchLivenessConfigs()
        }.suspendMapSuccessToResult {
            credentialWalletLogic.findCredentialMatches(unresolvedScopeRequest)
        }.suspendMapSuccessToResult { credentialMatches ->
            Success(ResolveSummary(unresolvedScopeRequest, credentialMatches))
        }.suspendMapSuccess { resolveSummary ->
            resolveSummary.copy(unresolvedScopeRequest = unresolvedScopeRequest)
        }.mapFailure {
            it
        }
    }

    // Builds the flow data, runs ReplyPreCheck and ReplyResolution, then loops once per credential
    // still to do. Each round requests the credential, starts its sign job and runs the
    // interactive validation. A round's sign job is awaited only during the next round or after
    // the loop, so issuance overlaps the user's next steps. A retryable failure restarts the whole
    // reply with fresh matches.
    suspend fun reply(
        coroutineContextProvider: CoroutineContextProvider,
        enrollmentOrAuthenticationJob: Job?,
        email: String?,
        resolveSummary: ResolveSummary,
        onSoftCloseIgnite: SoftCloseIgniteCallback? = null
    ): Result<IdentityAuthResponse, InternalSDKError> {
        changeProgress(ProgressState.LoadingLogo)
        // The sign job of the last finished round; null before the first round.
        var previousSignAndRetrieveCredentialJob: Deferred<Result<VerifiableCredential?, InternalSDKError>>? =
            null
        var replyResult: Result<FlowControlData, InternalSDKError> =
            credentialWalletInitializedResult.suspendMapSuccessToResult {
                credentialWalletLogic.getUserIdentityAndSetupHeaders()
            }.mapSuccess {
                FlowControlData(
                    email.orEmpty(), resolveSummary.credentialMatches, resolveSummary.unresolvedScopeRequest,
                    FeatureToggler.processingResultEnabled, onSoftCloseIgnite = onSoftCloseIgnite,
                    disableEmailEditing = !FeatureToggler.allowPrefilledEmailEditing && !email.isNullOrBlank()
                )
            }.mapSuccessToResult(ReplyPreCheck)
            .suspendMapSuccessToResult(
                ReplyResolution(
                    this, coroutineContextProvider, email ?: "", enrollmentOrAuthenticationJob,
                    onSoftCloseIgnite
                )
            )

        // Each round replaces replyResult with that round's outcome, so any failure ends the loop;
        // it also ends once the returned data lists no credentials to do.
        while (replyResult is Success && replyResult.value.credentialsToDo.isNotEmpty()) {
            var signAndRetrieveCredentialJob: Deferred<Result<VerifiableCredential?, InternalSDKError>>? = null
            val interactiveResult = replyResult.suspendMapSuccessToResult { flowControlData ->
                // Requests the next credential, opens its validation process, and starts the job
                // that waits for the credential to be issued and signs it.
                val verifiableCredentialRequestId = Ref.ObjectRef<String>()
                replyNextCredential(flowControlData, verifiableCredentialRequestId).mapSuccess { repliedFlowControlData ->
                    val signJob = Ref.ObjectRef<Deferred<Result<VerifiableCredential?, InternalSDKError>>?>()
                    startCredentialSignJob(repliedFlowControlData, signJob, coroutineContextProvider,
                        Ref.ObjectRef<String?>().apply { element = verifiableCredentialRequestId.element })
                    signAndRetrieveCredentialJob = signJob.element
                    repliedFlowControlData
                }
            }.let {
                // Joins the enrollment or authentication job so that a failed enrollment replaces
                // this round's success.
                waitAndCheckResultForEnrollmentAndAuthentication(enrollmentOrAuthenticationJob, it)
            }.let {
                resolveCredentialWithInteractiveValidation(it)
            }

            // The credential job of the previous round must not have failed with a retryable error
            val previousResult = previousSignAndRetrieveCredentialJob?.await()
            // On the first round there is no previous job and the result is null; in later rounds
            // this await happens after the new round's interactive steps have finished.
            if (previousResult is Fail && previousResult.value.errorCode == InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR) {
                replyResult = Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR,
                        "network error during credential issuance"
                    )
                )
                // Leaving here keeps previousSignAndRetrieveCredentialJob pointing at the failed
                // job, so the await after the loop sees the same retryable failure and the restart
                // path is taken.
                break
            }

            // The new sign job becomes the previous one only when the round succeeded; otherwise
            // the earlier, already awaited job stays and awaiting it again returns the same
            // result.
            interactiveResult.suspendMapSuccess {
                previousSignAndRetrieveCredentialJob = signAndRetrieveCredentialJob
            }
            replyResult = interactiveResult
        }

        // A RETRYABLE_INTERNAL_ERROR shows the no-internet screen here until it completes, and then
        // sends the reply down the restart path.
        replyResult = retryNoInternet(
            waitAndCheckResultForEnrollmentAndAuthentication(enrollmentOrAuthenticationJob, replyResult)
        )
        // Awaiting a finished Deferred again returns its stored result, so this does not repeat
        // the issuance.
        val previousResult = previousSignAndRetrieveCredentialJob?.await()

        // Finalizing starts only when neither the reply nor the last sign job ended in
        // RETRYABLE_INTERNAL_ERROR; any other failure is still handed to the finalize job and
        // returned.
        if ((replyResult as? Fail)?.value?.errorCode != InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR
            && (previousResult as? Fail)?.value?.errorCode != InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR) {
            createDeferredCredentialProcessingJob(
                coroutineContextProvider,
                resolveSummary,
                replyResult,
                previousSignAndRetrieveCredentialJob
            )
            // The success value is the enrollment or authentication response when that succeeded,
            // otherwise IdentityAuthResponse("").
            return replyResult.mapSuccess {
                (enrollmentOrAuthenticationResult as? Success)?.value ?: IdentityAuthResponse("")
            }
        }

        // A retryable error occurred: fetch the credential matches again and restart the reply
        return credentialWalletLogic.findCredentialMatches(resolveSummary.unresolvedScopeRequest)
            .suspendMapSuccess { credentialMatches ->
                resolveSummary.copy(credentialMatches = credentialMatches)
            }.suspendMapSuccessToResult { updatedResolveSummary ->
                reply(
                    coroutineContextProvider,
                    enrollmentOrAuthenticationJob,
                    email,
                    updatedResolveSummary,
                    onSoftCloseIgnite
                )
            }
    }

    // Continues a credential request that is already pending: it loads the process that belongs to
    // the credential, runs the interactive steps without matches or a scope request, then starts
    // issuance through ResumeRequestLauncher. The launch result is not kept. While the retried
    // result is still RETRYABLE_INTERNAL_ERROR it calls itself again with the same arguments.
    suspend fun resume(
        coroutineContextProvider: CoroutineContextProvider,
        credentialIdentifier: String,
        idvId: String,
        credentialRequestId: String,
        email: String,
        onSoftCloseIgnite: SoftCloseIgniteCallback? = null
    ): Result<Unit, InternalSDKError> {
        val resumeResult = credentialWalletLogic.getValidationProcessForCredential(credentialIdentifier, idvId, credentialRequestId).mapSuccess { validationProcessResponse ->
            updateValidationProcess(validationProcessResponse)
            // Setting processId here makes the step senders and the selfie step address this
            // resumed process.
            processId = validationProcessResponse.process.id
            // No matches and no scope request: a resumed request only finishes its validation.
            FlowControlData(email, null, null, FeatureToggler.processingResultEnabled, onSoftCloseIgnite = onSoftCloseIgnite)
        }.let { flowControlData ->
            resolveCredentialWithInteractiveValidation(flowControlData)
        }

        // Starts the job that waits for the credential and finalizes it. A manual review ends with a
        // VERIFYING finalize result instead. The retry decision below is based on resumeResult.
        resumeResult.suspendMapSuccessToResult { flowControlData ->
            ResumeRequestLauncher(
                Ref.ObjectRef<String?>().apply { element = credentialRequestId }, this, coroutineContextProvider
            )(flowControlData)
        }.suspendMapFailureToResult(ResumeManualReviewHandler(this))

        // Shows the no-internet screen for a retryable failure before the decision below.
        val retriedResult = retryNoInternet(resumeResult)
        val errorCode = (retriedResult as? Fail)?.value?.errorCode
        return if (errorCode == InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR) {
            resume(
                coroutineContextProvider,
                credentialIdentifier,
                idvId,
                credentialRequestId,
                email,
                onSoftCloseIgnite
            )
        } else {
            retriedResult.mapSuccess { }
        }
    }

    // Resumes each pending request in turn and folds the results together. Null matches or null
    // pending requests give Success(Unit) at once.
    internal suspend fun handlePendingCredentialRequests(
        coroutineContextProvider: CoroutineContextProvider,
        flowControlData: FlowControlData,
        email: String,
        enrollmentOrAuthenticationJob: Job?,
        onSoftCloseIgnite: SoftCloseIgniteCallback? = null
    ): Result<Unit, InternalSDKError> {
        val pendingCredentialRequests = flowControlData.credentialMatches?.pendingCredentialRequests()
            ?: return Success(Unit)

        // Waits for the enrollment or authentication job; the checked result is not used here.
        waitAndCheckResultForEnrollmentAndAuthentication(enrollmentOrAuthenticationJob, Success(Unit))

        changeProgress(ProgressState.LoadingLogo)
        // map runs inside this suspend function, so each resume finishes before the next one
        // starts.
        val getAllResult = pendingCredentialRequests.map { pendingCredentialRequest ->
            resume(
                coroutineContextProvider,
                pendingCredentialRequest.credentialIdentifier,
                pendingCredentialRequest.idvId,
                pendingCredentialRequest.credentialRequestId,
                email,
                onSoftCloseIgnite
            )
        }

        // The reduce keeps a failure: [Success, Fail(A), Fail(B)] gives Fail(B), and [Fail(A),
        // Success] gives Fail(A). reduce would throw on an empty list, which this branch avoids.
        return if (getAllResult.isEmpty()) {
            Success(Unit)
        } else {
            getAllResult.reduce { acc, result ->
                when {
                    result is Fail -> result
                    acc is Fail -> acc
                    else -> result
                }
            }
        }
    }

    // Asks the wallet to resolve every missing credential identifier and merges the answer into
    // the flow data through MissingCredentialsUpdate. Null matches fail with InternalError before
    // any call.
    internal suspend fun handleMissingCredentials(
        flowControlData: FlowControlData,
        unresolvedScopeRequest: UnresolvedScopeRequest
    ): Result<FlowControlData, InternalSDKError> {

        val missingCredentialIdentifiers = flowControlData.credentialMatches?.allMissingCredentialIdentifiers()
            ?: return Fail(
                InternalSDKError(InternalSDKError.ErrorCode.InternalError, "missing credentials is null")
            )

        return credentialWalletLogic.resolveMissingCredentials(unresolvedScopeRequest, missingCredentialIdentifiers)
            .mapSuccess(MissingCredentialsUpdate(flowControlData))
    }

    private suspend fun <S> retryNoInternet(input: Result<S, InternalSDKError>): Result<S, InternalSDKError> {
        // A retryable failure shows the no-internet screen and stays retryable. Other errors and
        // successes pass through unchanged.
        return input.suspendMapFailure(RetryNoInternetHandler(this))
    }

    private fun createDeferredCredentialProcessingJob(
        coroutineContextProvider: CoroutineContextProvider,
        resolveSummary: ResolveSummary,
        replyResult: Result<FlowControlData, InternalSDKError>,
        previousSignAndRetrieveCredentialJob: Job?
    ) {
        // The job is stored, replacing any earlier one, so waitForDeferredCredentialJob joins only
        // the latest finalize.
        // Finalizing waits for the last credential job, so the issued credential exists before the
        // credentials are processed.
        deferredCredentialProcessingJob = GlobalScope.launch(
            coroutineContextProvider.io,
            block = DeferredCredentialProcessingJob(previousSignAndRetrieveCredentialJob, this, replyResult, resolveSummary)
        )
    }

    // join is skipped when no job was started, and credentialWalletFinalizeResult is returned as
    // it stands.
    suspend fun waitForDeferredCredentialJob(): Result<ParsedClaimData, InternalSDKError> {
        deferredCredentialProcessingJob?.join()
        return credentialWalletFinalizeResult
    }

    // Builds the wallet's response for the given event type from the request and matches, then
    // parses its claims together with the liveness response, which may be null.
    internal suspend fun buildDsrResponseAndParseClaimData(
        eventType: DsrResponseEventType,
        resolveSummary: ResolveSummary,
        credentialMatches: CredentialMatches,
        identityAuthResponse: IdentityAuthResponse?
    ): Result<ParsedClaimData, InternalSDKError> {
        return credentialWalletLogic.buildDsrResponse(
            eventType,
            resolveSummary.unresolvedScopeRequest,
            credentialMatches
        ).mapSuccessToResult { dsrResponse ->
            dsrResponse.parseClaimData(identityAuthResponse)
        }
    }

    // Joins the job first so that the result it writes is read afterwards. A failed previousResult
    // stays as it is; otherwise a recorded enrollment failure replaces it. Example: Success(x)
    // with Fail(e) recorded gives Fail(e), and with nothing recorded gives Success(x).
    internal suspend fun <T> waitAndCheckResultForEnrollmentAndAuthentication(
        enrollmentOrAuthenticationJob: Job?,
        previousResult: Result<T, InternalSDKError>
    ): Result<T, InternalSDKError> {
        enrollmentOrAuthenticationJob?.join()

        return previousResult.mapSuccessToResult { result ->
            enrollmentOrAuthenticationResult?.mapSuccess {
                result
            } ?: Success(result)
        }
    }

    // Runs in three phases: a connectivity check with error handling that ignores UCA errors, then
    // every flow step the cached process still asks for, then confirmation rounds. Any failure
    // stops every phase and is returned.
    internal suspend fun resolveCredentialWithInteractiveValidation(
        initialResult: Result<FlowControlData, InternalSDKError>
    ): Result<FlowControlData, InternalSDKError> {
        var result: Result<FlowControlData, InternalSDKError> = initialResult
            .suspendMapSuccessToResult(checkConnectivity)
            .suspendMapSuccessToResult { flowControlData ->
                handleInteractiveValidationErrors(flowControlData, true)
            }

        changeProgress(ProgressState.LoadingLogo)
        // Steps already run in this pass; a step that the refreshed process still asks for is not
        // offered again unless the user chose to redo it.
        val processedFlows = mutableListOf<FlowStep>()
        var flowToDo = calculateFlowToDo(validationProcess, processedFlows)

        // Run each interactive flow the validation process asks for until none is left
        while (result is Success && flowToDo != null) {
            // flowToDo is captured here and added to processedFlows only when the step succeeds.
            result = result.suspendMapSuccessToResult(flowToDo)
                .mapSuccess { flowControlData ->
                    flowToDo?.let { processedFlows.add(it) }
                    // Steps the user chose to redo (changing a detail on a code screen) run again.
                    processedFlows.removeAll(flowControlData.flowsToReprocess.mapNotNull { userFlowMap[it] })
                    flowControlData
                }
                .suspendMapSuccessToResult(checkConnectivity)
                .suspendMapSuccessToResult { flowControlData ->
                    // After such a choice the locally reset process is kept, so the redone steps
                    // are found next; otherwise the process is rechecked.
                    if (flowControlData.flowsToReprocess.isEmpty()) {
                        recheckValidationProcess().mapSuccess { flowControlData }
                    } else {
                        Success(flowControlData.also { it.flowsToReprocess.clear() })
                    }
                }

            // Recomputed from the process that the recheck above refreshed.
            flowToDo = calculateFlowToDo(validationProcess, processedFlows)
            // The rerun starts from initialResult, so data gathered in this loop is dropped, and
            // UCA errors are no longer ignored. flowToDo is still null at this point, so the loop
            // ends after this rerun and the confirm phase follows.
            if (flowToDo == null && validationProcess?.hasUcaErrors() == true) {
                processedFlows.clear()
                result = initialResult.suspendMapSuccessToResult(checkConnectivity)
                    .suspendMapSuccessToResult { flowControlData ->
                        handleInteractiveValidationErrors(flowControlData)
                    }
            }
        }

        // Confirm the collected details while UCAs are still awaiting confirmation
        while (result is Success && validationProcess.getUcasAwaitingConfirmation().isNotEmpty()) {
            // An Evidence UCA waiting for input is handled before the confirm screen is shown.
            if (validationProcess?.getUca(UCAName.Evidence)?.status == UCAStatus.AWAITING_USER_INPUT) {
                result = handleEvidence(result)
            }
            changeProgress(ProgressState.LoadingLogo)
            // LoadingLogo covers the wait before the confirm screen, and Confirming covers sending
            // the confirmations; the loop runs until the rechecked process has no UCA awaiting
            // confirmation or a step fails.
            result = result.suspendMapSuccessToResult(showConfirmDetails)
            changeProgress(ProgressState.Confirming)
            result = result.suspendMapSuccessToResult { flowControlData ->
                executeConfirmValidationSteps(flowControlData)
            }.suspendMapSuccessToResult(checkConnectivity)
                .suspendMapSuccessToResult { flowControlData ->
                    recheckValidationProcess().mapSuccess { flowControlData }
                }
        }

        return result
    }

    // Blocking bridge: SelfieEvidenceStore receives the runBlocking coroutine scope.
    internal fun handleSelfieEvidence(image: String): Result<String, InternalSDKError> = runBlocking {
        SelfieEvidenceStore(image, this@FlowManager)(this)
    }

    // Skips the evidence action when the result is already a failure.
    private suspend fun handleEvidence(result: Result<FlowControlData, InternalSDKError>): Result<FlowControlData, InternalSDKError> {
        return result.suspendMapSuccessToResult { flowControlData ->
            HandleEvidenceAction(this)(flowControlData)
        }
    }

    // Sends one step for the current processId; the caller's wrapper decides how the error is
    // presented. A null processId gives InternalError without calling the wallet.
    internal suspend fun executeValidationStep(validationStep: ValidationStep): Result<ValidationProcess, InternalSDKError> =
        processId?.let {
            // On success the cached process and its check time are updated.
            credentialWalletLogic.executeValidationStep(it, validationStep).mapSuccessToResult { updatedProcess ->
                updateValidationProcess(updatedProcess)
                Success(updatedProcess)
            }
        }
            ?: Fail(
                InternalSDKError(
                    InternalSDKError.ErrorCode.InternalError,
                    "processId is missing"
                )
            )


    // Sends several steps for the current processId in one wallet call and caches the returned
    // process on success.
    internal suspend fun executeValidationSteps(validationStepList: List<ValidationStep>): Result<ValidationProcess, InternalSDKError> =
        processId?.let {
            credentialWalletLogic.executeValidationSteps(it, validationStepList).mapSuccessToResult { updatedProcess ->
                updateValidationProcess(updatedProcess)
                Success(updatedProcess)
            }
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "processId is missing"
            )
        )

    // Builds one confirmation step for each UCA awaiting confirmation from the user's
    // confirmedDetails. validationAttempts grows before sending, so a failed send still counts: 0
    // becomes 1. When no UCA is waiting an empty list is sent.
    internal suspend fun executeConfirmValidationSteps(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> =
        validationProcess?.state?.ucasList?.let { ucasList ->
            val validationSteps = ucasList.filter {
                it.isAwaitingConfirmation()
            }.map {
                it.toValidationStep(flowControlData.confirmedDetails)
            }

            flowControlData.validationAttempts = flowControlData.validationAttempts + 1

            executeValidationSteps(validationSteps).mapSuccess {
                flowControlData
            }
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "validationProcess is missing",
                InternalSDKError.VerificationStep.CONFIRM
            )
        )

    /**
     * Returns the first flow for the UCAs that await user input or are invalid (and are not
     * awaiting confirmation) that is not contained in processedFlows.
     */
    private fun calculateFlowToDo(
        validationProcess: ValidationProcess?,
        processedFlows: List<FlowStep>
    ): FlowStep? {
        // Follows ucasList order. If the first waiting UCA's step is already in processedFlows the
        // next UCA's step is returned, and UCAs whose name gives no flow key or no map entry are
        // skipped; null means nothing is left to run.
        return validationProcess?.state?.ucasList?.filter {
            (it.status == UCAStatus.AWAITING_USER_INPUT || it.status == UCAStatus.INVALID)
                    && !it.isAwaitingConfirmation()
        }?.mapNotNull {
            it.name.toUserFlowKey()
        }?.mapNotNull {
            userFlowMap[it]
        }?.firstOrNull {
            !processedFlows.contains(it)
        }
    }


    // Blocking call for the phone screen: the number is sent as one validation step and errors are
    // reported against the number's own UCA.
    override fun sendPhoneNumber(phoneNumber: PhoneNumber): Result<Unit, InternalSDKError> =
        runBlocking {
            val step = PhoneNumberStepRequest(phoneNumber)
            executeValidationStep(step.toValidationStep()).handleValidatedResponse(step)
        }

    // Blocking call for the email screens; errors are always tagged with the EMAIL step.
    override fun sendEmail(
        ucaName: UCAName,
        email: String
    ): Result<Unit, InternalSDKError> =
        runBlocking {
            val step = EmailStepRequest(ucaName, email)
            executeValidationStep(step.toValidationStep()).handleEmailResponse(step)
        }

    // Blocking bridge for the code screens to sendVerificationCodeStep.
    override fun sendVerificationCode(
        ucaName: UCAName,
        verificationToken: String
    ): Result<Unit, InternalSDKError> =
        runBlocking {
            // The code is sent for the verification UCA that belongs to ucaName.
            sendVerificationCodeStep(ucaName, verificationToken)
        }

    // Resends the value already held in the cached process for that UCA. Only PhoneNumber and
    // ContactEmail are handled; any other name, a missing process or no matching UCA gives
    // InternalError tagged with that UCA's verification step.
    override fun resubmitDetail(
        ucaName: UCAName
    ): Result<Unit, InternalSDKError> =
        validationProcess?.state?.ucasList?.find {
            it.name == ucaName.value
        }?.let {
            when (ucaName) {
                UCAName.PhoneNumber -> {
                    sendPhoneNumber(
                        it.toPhoneNumber()
                    )
                }
                UCAName.ContactEmail -> {
                    sendEmail(ucaName, it.toEmail())
                }
                else -> {
                    null
                }
            }
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "validationProcess is null or ucaName is wrong",
                ucaName.getVerificationStepForError()
            )
        )

    internal fun Result<ValidationProcess, InternalSDKError>.handleValidatedResponse(
        step: ValidationStepRequest
    ): Result<Unit, InternalSDKError> {
        // Every failure except VERIFICATION_CODE_EXPIRED, including connectivity errors, becomes
        // InternalError, tagged with the step of the given UCA.
        return mapFailure {
            InternalSDKError(
                if (it.errorCode == InternalSDKError.ErrorCode.VERIFICATION_CODE_EXPIRED) {
                    InternalSDKError.ErrorCode.VERIFICATION_CODE_EXPIRED
                } else {
                    InternalSDKError.ErrorCode.InternalError
                },
                it.message,
                step.name.getVerificationStepForError()
            )
        }.mapSuccessToResult {
            // The returned process is not needed here, because executeValidationStep has already
            // cached it.
            Success(Unit)
        }
    }

    internal fun Result<ValidationProcess, InternalSDKError>.handleEmailResponse(
        step: ValidationStepRequest
    ): Result<Unit, InternalSDKError> {
        // Same mapping as handleValidatedResponse, but the step is always EMAIL, whatever the UCA.
        return mapFailure {
            InternalSDKError(
                if (it.errorCode == InternalSDKError.ErrorCode.VERIFICATION_CODE_EXPIRED) {
                    InternalSDKError.ErrorCode.VERIFICATION_CODE_EXPIRED
                } else {
                    InternalSDKError.ErrorCode.InternalError
                },
                it.message,
                InternalSDKError.VerificationStep.EMAIL
            )
        }.mapSuccessToResult {
            Success(Unit)
        }
    }

    // Blocking bridge to sendDocumentStep.
    override fun sendDocument(document: Document): Result<Unit, InternalSDKError> = runBlocking {
        sendDocumentStep()
    }

    // The document SDK token is the Document UCA's "secrets.apiKey" parameter, read again from a
    // freshly fetched validation process.
    override fun refreshSdkToken(): Result<String, InternalSDKError> {
        // Fails when the recheck fails or when the refreshed process has no such parameter; the
        // latter failure is tagged DOCUMENT.
        return runBlocking {
            recheckValidationProcess().mapSuccessToResult {
                validationProcess?.getParameterValue(UCAName.Document, "secrets.apiKey")?.let { Success(it) }
                    ?: Fail(InternalSDKError(InternalSDKError.ErrorCode.InternalError, "document token is missing", InternalSDKError.VerificationStep.DOCUMENT))
            }
        }
    }


    // Replaces any earlier listener and replays the current state at once, so a listener attached
    // late starts in step with the session.
    override fun setProgressListener(progressChangedCallback: ProgressChangedCallback) {
        this.progressChangedCallback = progressChangedCallback
        progressChangedCallback.progressChanged(progressState)
    }

    fun setApplicationPackageName(packageName: String) {
        applicationPackageName = packageName
    }

    /**
     * Selfie MD5 step.
     */
    private inner class SelfieMd5Step :
        suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
        /**
         * Shows the liveness screen state and reads the stored selfie MD5. A failed read ends the
         * step before any network call; otherwise SelfieSha256Step continues with the MD5.
         */
        override suspend fun invoke(
            data: FlowControlData
        ): Result<FlowControlData, InternalSDKError> {
            changeProgress(ProgressState.VerifyingLiveness, data.onSoftCloseIgnite)
            return dataStorageInterface.getWithStorageKey(StorageKey.SELFIE_MD5)
                .suspendMapSuccessToResult(
                    SelfieSha256Step(data)
                )
        }
    }

    /**
     * Get Selfie SHA256 and continue.
     */
    private inner class SelfieSha256Step(private val data: FlowControlData) :
        suspend (String) -> Result<FlowControlData, InternalSDKError> {
        /**
         * Reads the stored SHA-256; a failed read ends the step, otherwise both hashes go on to
         * SelfieValidationStep.
         */
        override suspend fun invoke(
            selfieMd5: String
        ): Result<FlowControlData, InternalSDKError> {
            return dataStorageInterface.getWithStorageKey(StorageKey.SELFIE_SHA_256)
                .suspendMapSuccessToResult(
                    SelfieValidationStep(selfieMd5, data)
                )
        }
    }

    /**
     * Fetch validation evidence and request validation step.
     */
    private inner class SelfieValidationStep(
        private val selfieMd5: String,
        private val flowControlData: FlowControlData
    ) : suspend (String) -> Result<FlowControlData, InternalSDKError> {

        override suspend fun invoke(
            selfieSha256: String
        ): Result<FlowControlData, InternalSDKError> {
            // The result of this fetch is discarded. On failure the stored bitmap is uploaded
            // instead, and the liveness request below is sent either way, with the hash stored by
            // then.
            credentialWalletLogic
                // first step retrieve selfie
                .fetchValidationEvidence(selfieSha256)
                // handle failure result; its outcome is not used further
                .suspendMapFailure(SelfieBitmapFallback())

            // The hash is read from storage again so that a hash written by StoreSelfieSha256Step
            // during the fallback is used; the argument counts only when that read fails. Without
            // a processId the step fails with InternalError tagged SELFIE.
            val result = processId?.let { processId ->
                LivenessStepRequest(
                    md5 = selfieMd5,
                    sha256 = (dataStorageInterface.getWithStorageKey(StorageKey.SELFIE_SHA_256) as? Success)?.value ?: selfieSha256,
                    validationProcess = validationProcess
                )
                    // transform to  the liveness step
                    .toValidationStep()
                    // update the process with liveness step
                    .let { livenessStep ->
                        credentialWalletLogic.executeValidationStep(
                            processId = processId,
                            validationStep = livenessStep
                        )
                            //update the validation process
                            .mapSuccess(UpdateValidationProcessStep())
                            // provide the flow control data
                            .mapSuccess(FlowControlDataProvider(flowControlData))
                    }
            }

            // result is null only when processId was null.
            return result ?: Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.InternalError,
                    "Validation Process is missing",
                    verificationStep = InternalSDKError.VerificationStep.SELFIE
                )
            )
        }
    }
    // The error it receives is not inspected: it reads the stored bitmap and uploads it as selfie
    // evidence. The outer Result is the bitmap read; the inner one is the upload and the storing
    // of its hash.
    private inner class SelfieBitmapFallback :
        suspend (InternalSDKError) -> Result<Result<String, InternalSDKError>, InternalSDKError> {
        override suspend fun invoke(
            e: InternalSDKError
        ): Result<Result<String, InternalSDKError>, InternalSDKError> {
            return dataStorageInterface.getWithStorageKey(
                StorageKey.SELFIE_BITMAP
            ).suspendMapSuccessToResult(
                StoreSelfieImageStep()
            )
        }
    }
    // Caches the process returned by the liveness step, in the callable form that mapSuccess
    // takes.
    private inner class UpdateValidationProcessStep : (ValidationProcess) -> Unit {
        override fun invoke(process: ValidationProcess) {
            updateValidationProcess(process)
        }
    }

    // Drops the Unit left by the cache update and hands back the captured flow data as the step's
    // result.
    class FlowControlDataProvider(private val flowControlData: FlowControlData) : (Unit) -> FlowControlData {
        override fun invoke(it: Unit) = flowControlData
    }



    // Saves a fresh selfie hash under SELFIE_SHA_256 and returns the storage result.
    private inner class StoreSelfieSha256Step : (String) -> Result<String, InternalSDKError> {
        override fun invoke(selfieHash: String) =
            dataStorageInterface.setWithStorageKey(
                StorageKey.SELFIE_SHA_256,
                selfieHash
            )
    }

    // Uploads the selfie as JPEG evidence. The hash-storing result stays nested inside the
    // success, so a storage failure does not turn the outer result into a failure.
    private inner class StoreSelfieImageStep :
        suspend (String) -> Result<Result<String, InternalSDKError>, InternalSDKError> {
        override suspend fun invoke(
            selfie: String
        ): Result<Result<String, InternalSDKError>, InternalSDKError> {
            return credentialWalletLogic
                .storeValidationEvidence(
                    EvidenceTypes.selfie,
                    "image/jpeg",
                    selfie
                ).mapSuccess(StoreSelfieSha256Step())
        }
    }

    // Same steps as SelfieBitmapFallback: stored bitmap, then upload, then hash storage. It is
    // internal, so the rest of the module can use it.
    internal inner class SelfieImageBitmapFallback :
        suspend (InternalSDKError) -> Result<Result<String, InternalSDKError>, InternalSDKError> {
        override suspend fun invoke(
            e: InternalSDKError
        ): Result<Result<String, InternalSDKError>, InternalSDKError> {
            return dataStorageInterface.getWithStorageKey(
                StorageKey.SELFIE_BITMAP
            ).suspendMapSuccessToResult(
                StoreSelfieImageStep()
            )
        }
    }

    // Caches a process returned by a selfie-image step, in callable form.
    internal inner class SelfieImageUpdateValidationStep : (ValidationProcess) -> Unit {
        override fun invoke(process: ValidationProcess) {
            updateValidationProcess(process)
        }
    }

    // Returns the captured flow data in place of the Unit left by the cache update.
    class SelfieImageFlowControlProvider(private val flowControlData: FlowControlData) : (Unit) -> FlowControlData {
        override fun invoke(it: Unit) = flowControlData
    }
}
