package com.valvatia.idvaas.flow

import com.valvatia.FeatureToggler
import com.valvatia.aws.AWSDownloader
import com.valvatia.connectivity.ConnectivityChecker
import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessResponse
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.credentialwalletsdk.getUca
import com.valvatia.credentialwalletsdk.getVerificationStepForError
import com.valvatia.credentialwalletsdk.hasUcaErrors
import com.valvatia.credentialwalletsdk.isAwaitingConfirmation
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
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import timber.log.Timber

/**
 * A flow step takes the current FlowControlData and returns it updated, or an error that stops the
 * flow.
 */
private typealias FlowStep = suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError>

class FlowManager(
    private val flowProvider: FlowProvider,
    private val credentialWalletLogic: CredentialWalletLogic,
    private val livenessCheckProvider: LivenessCheckProvider,
    private val sipProvider: SipProvider,
    private val awsDownloader: AWSDownloader,
    private val connectivityChecker: ConnectivityChecker,
    private val dataStorageInterface: StorageInterface
) : PhoneNumberFlowLogic, VerificationCodeFlowLogic, EmailFlowLogic, DocumentFlowLogic, LivenessFlowLogic, LiveIdFlowLogic, ErrorProcessingFlowLogic, ProgressProvider {
    private var validationProcess: ValidationProcess? = null
    var processId: String? = null
        private set
    private var credentialRequestId: String? = null
    var progressState: ProgressState = ProgressState.LoadingLogo
    // Assigned only by initialize(). Every method that reads it before initialize() has run throws
    // UninitializedPropertyAccessException.
    private lateinit var credentialWalletInitializedResult: Result<Unit, InternalSDKError>

    private var deferredCredentialProcessingJob: Job? = null
    private lateinit var credentialWalletFinalizeResult: Result<ParsedClaimData, InternalSDKError>
    var enrollmentOrAuthenticationResult: Result<IdentityAuthResponse, InternalSDKError>? = null

    private var applicationPackageName: String? = null

    private val ignoredErrorCodes = arrayOf(InternalSDKError.ErrorCode.UserCancelled)

    // Reads only the current connectivity value and suspends until isConnected emits one.
    private val checkConnectivity: FlowStep = { flowControlData ->
        if (connectivityChecker.isConnected.first()) {
            Success(flowControlData)
        } else {
            Fail(InternalSDKError(InternalSDKError.ErrorCode.Connectivity, "no internet connection"))
        }
    }
    private val doHandleInteractiveValidationErrors: suspend (FlowControlData, Boolean) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData, ignoreUcaErrors ->
            flowProvider.handleInteractiveValidationErrors(flowControlData, ignoreUcaErrors)
        }
    val submitSelfie: suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData -> flowProvider.submitSelfie(flowControlData) }
    val submitIdentityAuthId: suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData -> flowProvider.submitIdentityAuthId(flowControlData) }
    val submitApplicationIdentifier: suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData -> flowProvider.submitApplicationIdentifier(flowControlData) }
    val submitSelfieImage: suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> =
        { flowControlData -> flowProvider.submitSelfieImage(flowControlData) }
    private val collectSsn: FlowStep = { flowControlData -> flowProvider.collectSsn(flowControlData) }
    private val collectAddress: FlowStep = { flowControlData -> flowProvider.collectAddress(flowControlData) }
    private val collectPhoneNumber: FlowStep = { flowControlData -> flowProvider.collectPhoneNumber(flowControlData) }
    private val collectEmail: FlowStep = { flowControlData -> flowProvider.collectEmail(flowControlData) }
    private val collectContactEmail: FlowStep = { flowControlData -> flowProvider.collectContactEmail(flowControlData) }
    private val collectEmailVerificationCode: FlowStep =
        { flowControlData -> flowProvider.collectEmailVerificationCode(flowControlData) }
    private val collectPhoneVerificationCode: FlowStep =
        { flowControlData -> flowProvider.collectPhoneVerificationCode(flowControlData) }
    private val collectDocument: FlowStep = { flowControlData -> flowProvider.collectDocument(flowControlData) }
    private val collectLiveId: FlowStep = { flowControlData -> flowProvider.collectLiveId(flowControlData) }
    private val collectHealthConnect: FlowStep = { flowControlData -> flowProvider.collectHealthConnect(flowControlData) }
    private val showConfirmDetails: FlowStep = { flowControlData -> flowProvider.showConfirmDetails(flowControlData) }

    // Each value is a distinct lambda instance. calculateFlowToDo compares them by equality to
    // avoid rerunning a step, so two keys that share a step are treated as one step.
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

    private var sipService: SipService? = null
    private var progressChangedCallback: ProgressChangedCallback? = null

    private fun updateValidationProcess(updatedValidationProcess: ValidationProcessResponse) {
        validationProcess = updatedValidationProcess.process
        credentialRequestId = updatedValidationProcess.credentialRequestId
        // Records the check time as epoch milliseconds in a string. getLastCheckedTime returns
        // that string.
        dataStorageInterface.setWithStorageKey(
            StorageKey.LAST_VALIDATION_PROCESS_CHECK,
            DateTime.now().millis.toString()
        )
    }

    private fun updateValidationProcess(updatedValidationProcess: ValidationProcess) {
        validationProcess = updatedValidationProcess
        dataStorageInterface.setWithStorageKey(
            StorageKey.LAST_VALIDATION_PROCESS_CHECK,
            DateTime.now().millis.toString()
        )
    }

    // Returns null when the storage read fails, for example when no check has been recorded yet.
    override fun getLastCheckedTime(): String? =
        (dataStorageInterface.getWithStorageKey(StorageKey.LAST_VALIDATION_PROCESS_CHECK).mapSuccess {
            it
        } as? Success)?.value

    // Refreshes the cached process, which calculateFlowToDo reads, and returns its user flow keys.
    // Fails if no process has been loaded by resume.
    override suspend fun recheckValidationProcess(): Result<Map<String, Any>, InternalSDKError> {
        return validationProcess?.let { currentValidationProcess ->
            credentialWalletLogic.getValidationProcess(currentValidationProcess.id).mapSuccess { updatedValidationProcess ->
                updateValidationProcess(updatedValidationProcess)
                extractUserFlowKeys(updatedValidationProcess)
            }
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "validationProcess is missing"
            )
        )
    }

    override fun saveEnrollment(
        liveness: Liveness,
        identityAuthId: String
    ): Result<Unit, InternalSDKError> {
        // Liveness is saved before the identityAuthId. If saving liveness fails, no id is stored,
        // so enroll() still treats the user as not enrolled.
        val initialResult: Result<Unit, InternalSDKError> = Success(Unit)
        return initialResult.mapSuccessToResult {
            livenessCheckProvider.saveEnrollment(liveness)
        }.mapSuccessToResult {
            dataStorageInterface.setWithStorageKey(StorageKey.IDENTITY_AUTH_ID, identityAuthId)
        }.mapSuccess { }
    }

    override fun saveLiveIdEnrollment(
        liveId: LiveId,
        identityAuthId: String
    ): Result<Unit, InternalSDKError> {
        return saveEnrollment(liveId.liveness, identityAuthId)
    }

    override fun saveLiveIdDocumentImages(document: Document): Result<Unit, InternalSDKError> {
        TODO("To be implemented in CIV-2987")
    }

    // Blocks the calling thread until the configs are fetched again.
    override fun refetchConfigs(): Result<Unit, InternalSDKError> = runBlocking {
        fetchLivenessConfigs(forceRefetch = true)
    }

    suspend fun fetchLivenessConfigs(forceRefetch: Boolean = false): Result<Unit, InternalSDKError> {
        // Does no network call when all configs are already initialized, unless forceRefetch is
        // set.
        return if (livenessCheckProvider.isAllLivenessConfigsInitialized() && !forceRefetch) {
            Success(Unit)
        } else {
            Timber.d("CW Initialized, fetching Configs")
            credentialWalletLogic.getExternalServiceConfig(ExternalServiceConfigs.ZOOM_ENABLED)
                .suspendMapSuccessToResult { config ->
                    livenessCheckProvider.initializeConfigs(config)
                }
        }
    }

    suspend fun initialize(): Result<Unit, InternalSDKError> {
        // The liveness config fetch result is discarded, and the fetch runs even when SDK
        // initialization failed. launchLivenessFlow checks the configs again separately.
        credentialWalletInitializedResult = credentialWalletLogic.initializeSdk().also {
            fetchLivenessConfigs()
        }
        return credentialWalletInitializedResult
    }

    internal suspend fun handleInteractiveValidationErrors(
        flowControlData: FlowControlData,
        ignoreUcaErrors: Boolean = false
    ): Result<FlowControlData, InternalSDKError> {
        return doHandleInteractiveValidationErrors(flowControlData, ignoreUcaErrors)
    }

    // The state is stored even with no listener, so setProgressListener can replay it later.
    fun changeProgress(progressState: ProgressState, callback: SoftCloseIgniteCallback? = null) {
        this.progressState = progressState
        progressChangedCallback?.progressChanged(progressState, callback)
    }

    fun getIdentityAuthId(): Result<String, InternalSDKError> {
        return dataStorageInterface.getWithStorageKey(StorageKey.IDENTITY_AUTH_ID).mapFailure {
            InternalSDKError(InternalSDKError.ErrorCode.UserNotEnrolled, it.message)
        }
    }

    suspend fun enroll(userId: String? = null): Result<IdentityAuthResponse, InternalSDKError> {
        return dataStorageInterface.getWithStorageKey(StorageKey.IDENTITY_AUTH_ID)
            .mapSuccessToResult {
                // Reading a stored identityAuthId successfully means the user is already enrolled,
                // so the read is turned into an AlreadyEnrolled failure.
                Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.AlreadyEnrolled,
                        "identityAuthId is already stored"
                    )
                )
            }
            .mapFailureToResult { error ->
                // Only an existing enrollment stops the flow; a missing identityAuthId means enrolling
                if (error.errorCode == InternalSDKError.ErrorCode.AlreadyEnrolled) {
                    Fail(error)
                } else {
                    Success(Unit)
                }
            }
            .suspendMapSuccessToResult {
                // The external user id goes into HeaderCache before the flow starts, and only when
                // one was given. A null userId leaves any earlier value in place.
                userId?.also { HeaderCache.setExternalUserId(userId) }
                launchLivenessFlow(FaceCaptureMode.ONBOARDING)
            }
    }

    suspend fun authenticate(
        identityAuthId: String? = null,
        userId: String? = null
    ): Result<IdentityAuthResponse, InternalSDKError> {
        // An explicit, non-empty identityAuthId wins. Otherwise the stored one is used, and an
        // empty string counts as missing. Example: identityAuthId "" with a stored "abc"
        // authenticates with "abc".
        return (identityAuthId.takeIf { it.orEmpty().isNotEmpty() }
            ?: (dataStorageInterface.getWithStorageKey(StorageKey.IDENTITY_AUTH_ID)
                .orElse("") as String).takeIf { it.isNotEmpty() })?.let {
            userId?.also { HeaderCache.setExternalUserId(userId) }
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

    private suspend fun launchLivenessFlow(
        faceCaptureModeArg: FaceCaptureMode,
        identityAuthId: String = ""
    ): Result<IdentityAuthResponse, InternalSDKError> {
        changeProgress(ProgressState.LoadingLogo)
        return credentialWalletInitializedResult.mapSuccessToResult {
            // Configs are checked here, not fetched. If initialize or resolve did not load them,
            // the liveness flow fails with InternalError.
            if (livenessCheckProvider.isAllLivenessConfigsInitialized()) {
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
            flowProvider.launchLivenessFlow(faceCaptureModeArg, identityAuthId)
        }
    }

    suspend fun enrollIfNotEnrolled(
        coroutineContextProvider: CoroutineContextProvider,
        unresolvedScopeRequest: UnresolvedScopeRequest,
    ): Job? {
        var enrollmentOrAuthenticationJob: Job? = null
        // A failed read counts as no stored identityAuthId, so enrollment is started when the
        // scope request needs it.
        dataStorageInterface.getWithStorageKey(StorageKey.IDENTITY_AUTH_ID).mapFailureToResult {
            Success("")
        }.mapSuccess { identityAuthId ->
            enrollmentOrAuthenticationJob = GlobalScope.launch(coroutineContextProvider.IO) {
                enrollmentOrAuthenticationResult =
                    if (isEnrollmentRequired(unresolvedScopeRequest) && identityAuthId.isEmpty()) {
                        enroll()
                    } else {
                        Success(IdentityAuthResponse())
                    }
            }
        }.mapFailure {
            enrollmentOrAuthenticationResult = Fail(it)
            it
        }

        return enrollmentOrAuthenticationJob
    }

    fun authenticateIfRequired(
        coroutineContextProvider: CoroutineContextProvider,
        forceAuthentication: Boolean,
        unresolvedScopeRequest: UnresolvedScopeRequest,
    ): Job? {
        // forceAuthentication skips the scope check but not the Zoom toggle. With Zoom disabled,
        // no job is started and enrollmentOrAuthenticationResult keeps its previous value.
        return if (forceAuthentication || isAuthenticationRequired(unresolvedScopeRequest)) {
            if (FeatureToggler.getZoomEnabled()) {
                // If we need to re-authenticate with ZoOm, command it.
                GlobalScope.launch(coroutineContextProvider.IO) {
                    enrollmentOrAuthenticationResult = authenticate()
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    suspend fun fetchSipUrl() {
        // On failure sipService keeps its previous value, and the error is not returned.
        credentialWalletInitializedResult.suspendMapSuccessToResult {
            credentialWalletLogic.getSipUrl()
        }.mapSuccess { sipUrl ->
            sipService = sipProvider.getSipService(sipUrl)
        }
    }

    suspend fun getUnresolvedScopeRequest(internalSDKRequest: InternalSDKRequest): Result<UnresolvedScopeRequest, InternalSDKError> {
        changeProgress(ProgressState.LoadingLogo)
        // Checks run in order: application id, then email, then the SDK initialization result. The
        // first failure is returned.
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
                // applicationPackageName stays null unless setApplicationPackageName was called
                // first.
                flowProvider.createUnresolvedScopeRequest(internalSDKRequest, applicationPackageName)
            }
            .suspendMapSuccessToResult { unresolvedScopeRequestJob ->
                unresolvedScopeRequestJob.await()
            }
    }

    suspend fun setupUser(
        userId: String,
        mnemonic: List<String>
    ): Result<UserIdentity, InternalSDKError> {
        return credentialWalletLogic.setupUser(userId, mnemonic)
    }

    suspend fun resolve(unresolvedScopeRequest: UnresolvedScopeRequest): Result<ResolveSummary, InternalSDKError> {
        // Liveness configs are loaded before matching, so a later liveness flow finds them
        // initialized. A failed fetch stops the resolve.
        return credentialWalletInitializedResult.suspendMapSuccessToResult {
            fetchLivenessConfigs()
        }.suspendMapSuccessToResult {
            credentialWalletLogic.findCredentialMatches(unresolvedScopeRequest)
        }.suspendMapSuccessToResult { credentialMatches ->
            credentialWalletLogic.createResolveSummary(unresolvedScopeRequest, credentialMatches)
        }.suspendMapSuccess { resolveSummary ->
            resolveSummary.copy(unresolvedScopeRequest = unresolvedScopeRequest)
        }.mapFailure {
            it
        }
    }

    suspend fun reply(
        coroutineContextProvider: CoroutineContextProvider,
        enrollmentOrAuthenticationJob: Job?,
        email: String?,
        resolveSummary: ResolveSummary,
        onSoftCloseIgnite: SoftCloseIgniteCallback? = null
    ): Result<IdentityAuthResponse, InternalSDKError> {
        changeProgress(ProgressState.LoadingLogo)
        var previousSignAndRetrieveCredentialJob: Deferred<Result<FlowControlData, InternalSDKError>>? =
            null
        var replyResult: Result<FlowControlData, InternalSDKError> =
            credentialWalletInitializedResult.suspendMapSuccessToResult {
                credentialWalletLogic.getUserIdentity()
            }.mapSuccess {
                FlowControlData(resolveSummary, email = email, onSoftCloseIgnite = onSoftCloseIgnite)
            }.mapSuccessToResult { flowControlData ->
                Success(flowControlData)
            }.suspendMapSuccessToResult { flowControlData ->
                handlePendingCredentialRequests(
                    coroutineContextProvider, flowControlData, email ?: "", enrollmentOrAuthenticationJob,
                    onSoftCloseIgnite
                ).mapSuccess { flowControlData }
            }

        // Each round replies, waits for the enrollment or authentication job, then runs
        // interactive validation. The credential job from the previous round is awaited only after
        // the current round's interaction, so issuing credentials overlaps with the next round of
        // user input.
        while (replyResult is Success && replyResult.value.credentialsToDo.isNotEmpty()) {
            var signAndRetrieveCredentialJob: Deferred<Result<FlowControlData, InternalSDKError>>? = null
            val interactiveResult = replyResult.suspendMapSuccessToResult { flowControlData ->
                credentialWalletLogic.reply(flowControlData).mapSuccess { repliedFlowControlData ->
                    signAndRetrieveCredentialJob = repliedFlowControlData.signAndRetrieveCredentialJob
                    repliedFlowControlData
                }
            }.let {
                waitAndCheckResultForEnrollmentAndAuthentication(enrollmentOrAuthenticationJob, it)
            }.let {
                resolveCredentialWithInteractiveValidation(it)
            }

            // The credential job of the previous round must not have failed with a retryable error
            val previousResult = previousSignAndRetrieveCredentialJob?.await()
            // A retryable failure in the previous round's credential job ends the loop. The reply
            // restarts with fresh credential matches below, even if the current round succeeded.
            if (previousResult is Fail && previousResult.value.errorCode == InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR) {
                replyResult = Fail(
                    InternalSDKError(
                        InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR,
                        "network error during credential issuance"
                    )
                )
                break
            }

            // The job is kept only when the whole round succeeded. A job from a failed round is
            // never awaited here or joined by the finalize job.
            interactiveResult.suspendMapSuccess {
                previousSignAndRetrieveCredentialJob = signAndRetrieveCredentialJob
            }
            replyResult = interactiveResult
        }

        // A Connectivity failure suspends here until the connection returns. It then comes back as
        // RETRYABLE_INTERNAL_ERROR, which sends the reply down the restart path.
        replyResult = retryNoInternet(
            waitAndCheckResultForEnrollmentAndAuthentication(enrollmentOrAuthenticationJob, replyResult)
        )
        // This awaits the last promoted job again. Awaiting a completed Deferred returns the same
        // result, so a job already awaited inside the loop is not run twice.
        val previousResult = previousSignAndRetrieveCredentialJob?.await()

        // Finalizing starts only when neither the reply result nor the last credential job is
        // retryable. Otherwise both are dropped, and the restart below builds a new reply from
        // freshly fetched matches.
        if ((replyResult as? Fail)?.value?.errorCode != InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR
            && (previousResult as? Fail)?.value?.errorCode != InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR) {
            createDeferredCredentialProcessingJob(
                coroutineContextProvider,
                resolveSummary,
                replyResult,
                previousSignAndRetrieveCredentialJob
            )
            // The stored enrollment or authentication response is returned when it succeeded.
            // Otherwise an empty IdentityAuthResponse is returned.
            return replyResult.mapSuccess {
                (enrollmentOrAuthenticationResult as? Success)?.value ?: IdentityAuthResponse()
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
            // processId must be set here, before interactive validation runs, because
            // executeValidationStep fails with "processId is missing" without it.
            processId = validationProcessResponse.process.id
            FlowControlData(email = email, onSoftCloseIgnite = onSoftCloseIgnite)
        }.let { flowControlData ->
            resolveCredentialWithInteractiveValidation(flowControlData)
        }

        // The sign-and-retrieve outcome only switches progress to NoInternetState on a
        // Connectivity error. The retry decision below is based on resumeResult.
        resumeResult.suspendMapSuccessToResult { flowControlData ->
            credentialWalletLogic.signAndRetrieveCredential(coroutineContextProvider, flowControlData)
        }.suspendMapFailureToResult {
            if (it.errorCode == InternalSDKError.ErrorCode.Connectivity) {
                changeProgress(ProgressState.NoInternetState)
            }

            Fail(it)
        }

        val retriedResult = retryNoInternet(resumeResult)
        val errorCode = (retriedResult as? Fail)?.value?.errorCode
        // Every RETRYABLE_INTERNAL_ERROR restarts the whole resume, fetching the validation
        // process again, with the same arguments.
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

    internal suspend fun handlePendingCredentialRequests(
        coroutineContextProvider: CoroutineContextProvider,
        flowControlData: FlowControlData,
        email: String,
        enrollmentOrAuthenticationJob: Job?,
        onSoftCloseIgnite: SoftCloseIgniteCallback? = null
    ): Result<Unit, InternalSDKError> {
        // With no credential matches there is nothing to resume, and the enrollment job is not
        // waited on.
        val pendingCredentialRequests = flowControlData.credentialMatches?.pendingCredentialRequests()
            ?: return Success(Unit)

        // The enrollment result is not checked here. The wait only makes sure the job has finished
        // before the pending requests drive the UI.
        waitAndCheckResultForEnrollmentAndAuthentication(enrollmentOrAuthenticationJob, Success(Unit))

        changeProgress(ProgressState.LoadingLogo)
        // Pending requests are resumed one after another. Each resume may run interactive
        // validation and retry on its own.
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

        return if (getAllResult.isEmpty()) {
            Success(Unit)
        } else {
            // Later failures override earlier ones, so the last failure wins. Example: [Fail A,
            // Success, Fail B] gives Fail B, and [Fail A, Success] gives Fail A.
            getAllResult.reduce { acc, result ->
                when {
                    result is Fail -> result
                    acc is Fail -> acc
                    else -> result
                }
            }
        }
    }

    internal suspend fun handleMissingCredentials(
        flowControlData: FlowControlData,
        unresolvedScopeRequest: UnresolvedScopeRequest
    ): Result<FlowControlData, InternalSDKError> {

        // A missing credentialMatches is an InternalError, not an empty result.
        val missingCredentialIdentifiers = flowControlData.credentialMatches?.allMissingCredentialIdentifiers()
            ?: return Fail(
                InternalSDKError(InternalSDKError.ErrorCode.InternalError, "missing credentials is null")
            )

        return credentialWalletLogic.resolveMissingCredentials(unresolvedScopeRequest, missingCredentialIdentifiers)
            .mapSuccess { missingCredentials -> flowControlData.copy(missingCredentials = missingCredentials) }
    }

    private suspend fun <S> retryNoInternet(input: Result<S, InternalSDKError>): Result<S, InternalSDKError> {
        return input.suspendMapFailure {
            if (it.errorCode == InternalSDKError.ErrorCode.Connectivity) {
                // Wait for the connection to come back, then report the failure as retryable
                changeProgress(ProgressState.NoInternetState)
                // This suspends until isConnected emits true. Other errors and successes pass
                // through unchanged.
                connectivityChecker.isConnected.first { isConnected -> isConnected }
                InternalSDKError(InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR, it.message.orEmpty())
            } else {
                it
            }
        }
    }

    private fun createDeferredCredentialProcessingJob(
        coroutineContextProvider: CoroutineContextProvider,
        resolveSummary: ResolveSummary,
        replyResult: Result<FlowControlData, InternalSDKError>,
        previousSignAndRetrieveCredentialJob: Job?
    ) {
        // The job is stored, replacing any earlier one, so waitForDeferredCredentialJob joins only
        // the latest finalize.
        deferredCredentialProcessingJob = GlobalScope.launch(coroutineContextProvider.IO) {
            // Finalizing waits for the last credential job, so the issued credential exists before
            // finalizeCredentials runs.
            previousSignAndRetrieveCredentialJob?.join()
            credentialWalletFinalizeResult = replyResult.suspendMapSuccessToResult { flowControlData ->
                credentialWalletLogic.finalizeCredentials(resolveSummary, flowControlData)
            }
        }
    }

    // reply must have created the finalize job first. Without it, credentialWalletFinalizeResult
    // is never assigned, and reading the lateinit property throws.
    suspend fun waitForDeferredCredentialJob(): Result<ParsedClaimData, InternalSDKError> {
        deferredCredentialProcessingJob?.join()
        return credentialWalletFinalizeResult
    }

    internal suspend fun buildDsrResponseAndParseClaimData(
        eventType: DsrResponseEventType,
        resolveSummary: ResolveSummary,
        credentialMatches: CredentialMatches,
        identityAuthResponse: IdentityAuthResponse
    ): Result<ParsedClaimData, InternalSDKError> {
        return credentialWalletLogic.buildDsrResponse(
            eventType,
            resolveSummary.unresolvedScopeRequest,
            credentialMatches
        ).mapSuccessToResult { dsrResponse ->
            parseClaimData(dsrResponse, identityAuthResponse)
        }
    }

    internal suspend fun <T> waitAndCheckResultForEnrollmentAndAuthentication(
        enrollmentOrAuthenticationJob: Job?,
        previousResult: Result<T, InternalSDKError>
    ): Result<T, InternalSDKError> {
        // The join must come first, because the background job writes
        // enrollmentOrAuthenticationResult only when it completes.
        enrollmentOrAuthenticationJob?.join()

        // A failed enrollment or authentication replaces a successful previous result. An earlier
        // failure is kept as is. A null result, when no job has run, leaves the previous result
        // unchanged.
        return previousResult.mapSuccessToResult { result ->
            enrollmentOrAuthenticationResult?.mapSuccess {
                result
            } ?: Success(result)
        }
    }

    internal suspend fun resolveCredentialWithInteractiveValidation(
        initialResult: Result<FlowControlData, InternalSDKError>
    ): Result<FlowControlData, InternalSDKError> {
        // The first pass ignores UCA errors, so the user is first led through the steps the
        // process asks for. Errors are handled only after those steps are used up.
        var result: Result<FlowControlData, InternalSDKError> = initialResult
            .suspendMapSuccessToResult(checkConnectivity)
            .suspendMapSuccessToResult { flowControlData ->
                handleInteractiveValidationErrors(flowControlData, true)
            }

        changeProgress(ProgressState.LoadingLogo)
        val processedFlows = mutableListOf<FlowStep>()
        var flowToDo = calculateFlowToDo(validationProcess, processedFlows)

        // Run each interactive flow the validation process asks for until none is left
        while (result is Success && flowToDo != null) {
            // A step joins processedFlows only if it succeeded. It is then rechecked against the
            // server, so the next calculateFlowToDo sees the refreshed validationProcess.
            result = result.suspendMapSuccessToResult(flowToDo)
                .mapSuccess { flowControlData ->
                    flowToDo?.let { processedFlows.add(it) }
                    flowControlData
                }
                .suspendMapSuccessToResult(checkConnectivity)
                .suspendMapSuccessToResult { flowControlData ->
                    recheckValidationProcess().mapSuccess { flowControlData }
                }

            flowToDo = calculateFlowToDo(validationProcess, processedFlows)
            // When no step is left but the process still reports UCA errors, the pass starts over
            // from initialResult with UCA errors no longer ignored. processedFlows is cleared so
            // every step can run again, and data collected during this pass is dropped.
            if (flowToDo == null && validationProcess?.hasUcaErrors() == true) {
                processedFlows.clear()
                result = initialResult.suspendMapSuccessToResult(checkConnectivity)
                    .suspendMapSuccessToResult { flowControlData ->
                        handleInteractiveValidationErrors(flowControlData)
                    }
            }
        }

        // Confirm the collected details while UCAs are still awaiting confirmation
        while (result is Success && validationProcess.ucasAwaitingConfirmation.isNotEmpty()) {
            // Evidence is collected before confirmation only while the Evidence UCA awaits user
            // input.
            if (validationProcess?.getUca(UCAName.Evidence)?.status == UCAStatus.AWAITING_USER_INPUT) {
                result = handleEvidence(result)
            }
            // LoadingLogo is shown while the confirm screen is prepared, and Confirming while the
            // confirmation steps run. The recheck then refreshes validationProcess, and the loop
            // ends once nothing awaits confirmation.
            changeProgress(ProgressState.LoadingLogo)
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

    // Blocks the calling thread for the upload and returns the result of uploadValidationEvidence.
    internal fun handleSelfieEvidence(image: String): Result<String, InternalSDKError> = runBlocking {
        credentialWalletLogic.uploadValidationEvidence(image)
    }

    private suspend fun handleEvidence(result: Result<FlowControlData, InternalSDKError>): Result<FlowControlData, InternalSDKError> {
        return result.suspendMapSuccessToResult { flowControlData ->
            flowProvider.collectEvidence(flowControlData)
        }
    }

    internal suspend fun executeValidationStep(validationStep: ValidationStep): Result<ValidationProcess, InternalSDKError> =
        processId?.let {
            // Both mismatch codes are reported as BiometricMatchFaceImageRequired. On success the
            // cached process and its check time are updated.
            credentialWalletLogic.executeValidationStep(it, validationStep).mapFailure { error ->
                if (error.errorCode == InternalSDKError.ErrorCode.BiometricsEvidenceMismatch) {
                    InternalSDKError(
                        InternalSDKError.ErrorCode.BiometricMatchFaceImageRequired,
                        error.message
                    )
                } else {
                    error
                }
            }.mapSuccessToResult { updatedProcess ->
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


    internal suspend fun executeValidationSteps(validationStepList: List<ValidationStep>): Result<ValidationProcess, InternalSDKError> =
        processId?.let {
            credentialWalletLogic.executeValidationSteps(it, validationStepList).mapFailure { error ->
                if (error.errorCode == InternalSDKError.ErrorCode.BiometricsEvidenceMismatch) {
                    InternalSDKError(
                        InternalSDKError.ErrorCode.BiometricMatchFaceImageRequired,
                        error.message
                    )
                } else {
                    error
                }
            }.mapSuccessToResult { updatedProcess ->
                updateValidationProcess(updatedProcess)
                Success(updatedProcess)
            }
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "processId is missing"
            )
        )

    internal suspend fun executeConfirmValidationSteps(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> =
        validationProcess?.state?.ucasList?.let { ucasList ->
            val validationSteps = ucasList.filter {
                it.isAwaitingConfirmation()
            }.map {
                it.toValidationStep(flowControlData.confirmedDetails)
            }

            // The attempt is counted before the steps run, so failed confirmations also increase
            // validationAttempts on the shared FlowControlData.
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
        // The order follows ucasList, not userFlowMap. UCAs with no key or no mapped step are
        // skipped. If several UCAs map to the same step, it is returned once. Steps are matched by
        // lambda instance, which is why each step is a separate property.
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


    // runBlocking blocks the calling thread until the server answers.
    override fun sendPhoneNumber(phoneNumber: PhoneNumber): Result<Unit, InternalSDKError> =
        runBlocking {
            val step = phoneNumber.toValidationStepRequest()
            executeValidationStep(step.toValidationStep()).handleValidatedResponse(step)
        }

    override fun sendEmail(
        ucaName: UCAName,
        email: String
    ): Result<Unit, InternalSDKError> =
        runBlocking {
            val step = ValidationStepRequest(ucaName, email)
            executeValidationStep(step.toValidationStep()).handleEmailResponse(step)
        }

    override fun sendVerificationCode(
        ucaName: UCAName,
        verificationToken: String
    ): Result<Unit, InternalSDKError> =
        runBlocking {
            val step = ValidationStepRequest(ucaName, verificationToken)
            executeValidationStep(step.toValidationStep()).handleValidatedResponse(step)
        }

    override fun resubmitDetail(
        ucaName: UCAName
    ): Result<Unit, InternalSDKError> =
        validationProcess?.state?.ucasList?.find {
            it.name == ucaName.value
        }?.let {
            // Only PhoneNumber and ContactEmail can be resubmitted, using the value already stored
            // on the UCA. Other names fall through to the same InternalError as a missing UCA.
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
        // Every failure except ValidationCodeExpired, including connectivity errors, becomes
        // VerificationCodeFailed, tagged with the step of the given UCA.
        return mapFailure {
            InternalSDKError(
                if (it.errorCode == InternalSDKError.ErrorCode.ValidationCodeExpired) {
                    InternalSDKError.ErrorCode.ValidationCodeExpired
                } else {
                    InternalSDKError.ErrorCode.VerificationCodeFailed
                },
                it.message,
                step.ucaName.getVerificationStepForError()
            )
        }.mapSuccessToResult {
            Success(Unit)
        }
    }

    internal fun Result<ValidationProcess, InternalSDKError>.handleEmailResponse(
        step: ValidationStepRequest
    ): Result<Unit, InternalSDKError> {
        // Same mapping as handleValidatedResponse, but the step is always EMAIL_VERIFICATION,
        // whatever the UCA.
        return mapFailure {
            InternalSDKError(
                if (it.errorCode == InternalSDKError.ErrorCode.ValidationCodeExpired) {
                    InternalSDKError.ErrorCode.ValidationCodeExpired
                } else {
                    InternalSDKError.ErrorCode.VerificationCodeFailed
                },
                it.message,
                InternalSDKError.VerificationStep.EMAIL_VERIFICATION
            )
        }.mapSuccessToResult {
            Success(Unit)
        }
    }

    override fun sendDocument(document: Document): Result<Unit, InternalSDKError> = runBlocking {
        flowProvider.submitDocument()
    }

    override fun refreshSdkToken(): Result<String, InternalSDKError> {
        return runBlocking {
            credentialWalletLogic.refreshSdkToken()
        }
    }


    override fun setProgressListener(progressChangedCallback: ProgressChangedCallback) {
        this.progressChangedCallback = progressChangedCallback
        // The current state is sent right away, so a listener added late still sees it. A new
        // listener replaces the old one.
        progressChangedCallback.progressChanged(progressState)
    }

    fun setApplicationPackageName(packageName: String) {
        applicationPackageName = packageName
    }


}
