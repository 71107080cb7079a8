/*
 * Wraps a lazily built InternalIdentityCapture and adapts the caller's two DataStorage instances,
 * Analytics and Logger to the internal storage, analytics and logging interfaces. The
 * callback-style public methods launch their work in GlobalScope on the IO dispatcher, then launch
 * a second coroutine on the main dispatcher to hand the result to a completion object. The shared
 * state is the cached internal capture, the initializeJob started when it is built, and the most
 * recent setupUserJob. The suspend operations join initializeJob before using the capture, and
 * resolve also waits for a pending setupUser. destroy drops the cached capture, so the next call
 * builds a new one and restarts initialization.
 */
package com.valvatia.identity

import android.content.Context
import com.valvatia.FeatureToggler
import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.StorageResult
import com.valvatia.credentialwallet.interfaces.StorageScope
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.idvaas.InternalIdentityCapture
import com.valvatia.idvaas.LaunchMode
import com.valvatia.idvaas.mapToAuthenticationResponse
import com.valvatia.idvaas.mapToEnrollmentIdentifierResponse
import com.valvatia.idvaas.mapToEnrollmentResponse
import com.valvatia.idvaas.mapToIdentityResolveSummary
import com.valvatia.idvaas.toStorageResult
import com.valvatia.idvaas.flow.ResolveSummary
import com.valvatia.idvaas.flow.SoftCloseIgniteCallback
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.modules.verification.IgniteInternal
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Scopes are split across the two storages: USER-scoped items go to secureStorage and items in
 * every other scope go to dataStorage.
 */
class IdentityCapture(
    private val context: Context,
    private val identityLaunchMode: IdentityLaunchMode = IdentityLaunchMode.PROD,
    private val dataStorage: DataStorage,
    private val secureStorage: DataStorage,
    private val analytics: Analytics? = null,
    @PublishedApi internal val logger: Logger? = null,
    private val placesApiKey: String = "",
    private val clientKey: String = "",
    @Deprecated(message = "This is getting deprecated along with [request()]") private val onceOffUse: Boolean = false
) : IgniteInternal {

    /**
     * Stays null until the first call that needs the capture, and becomes null again after
     * destroy; callers reach it through createInternalIdentityCapture rather than reading it
     * directly.
     */
    internal var internalIdentityCapture: InternalIdentityCapture? = null
    /**
     * Assigned only in createInternalIdentityCapture, so every method that joins it first calls
     * that function to make sure it has been initialized.
     */
    internal lateinit var initializeJob: Job
    /**
     * Holds only the latest setupUser job; a second setupUser call replaces it, and resolve waits
     * only for that latest one.
     */
    internal var setupUserJob: Job? = null
    /**
     * Building the capture here starts initialization early instead of waiting for the first
     * operation.
     */
    override fun initialize() {
        createInternalIdentityCapture()
    }

    /**
     * Returns the cached instance if there is one; otherwise it builds a new capture, caches it
     * and launches its initializer on the IO dispatcher.
     */
    private fun createInternalIdentityCapture(): InternalIdentityCapture {
        if (internalIdentityCapture != null) return internalIdentityCapture!!

        // Matches the public launch mode to the internal enum by name, and uses PROD when no
        // internal constant has that name.
        val launchMode = LaunchMode.values().find { it.name == identityLaunchMode.name } ?: LaunchMode.PROD
        val internalCapture = InternalIdentityCapture(
            context = context,
            launchMode = launchMode,
            storageInterface = object : StorageInterface {
                // Each key is stored with the scope's str and an underscore in front, so a scope
                // whose str is "s" and the key "k" are stored as "s_k", and the same key in two
                // scopes never collides.
                override fun getItemWithKey(scope: StorageScope, key: String): StorageResult {
                    return when (scope) {
                        StorageScope.USER -> secureStorage.getItem("${scope.str}_$key").toStorageResult()
                        else -> dataStorage.getItem("${scope.str}_$key").toStorageResult()
                    }
                }

                // Removal uses the same prefixing and routing as reads, so it affects the entry
                // that getItemWithKey would return.
                override fun removeItemWithKey(scope: StorageScope, key: String): StorageResult {
                    return when (scope) {
                        StorageScope.USER -> secureStorage.removeItem("${scope.str}_$key").toStorageResult()
                        else -> dataStorage.removeItem("${scope.str}_$key").toStorageResult()
                    }
                }

                // Writes use the same prefixed key and storage routing as reads and removals.
                override fun setItemWithKeyValue(
                    scope: StorageScope,
                    key: String,
                    value: String
                ): StorageResult {
                    return when (scope) {
                        StorageScope.USER -> secureStorage.setItem("${scope.str}_$key", value).toStorageResult()
                        else -> dataStorage.setItem("${scope.str}_$key", value).toStorageResult()
                    }
                }
            },
            placesApiKey = placesApiKey,
            clientKey = clientKey,
            analyticsEvent = { event, properties ->
                // Properties without a value are left out.
                analytics?.trackEvent(eventName = event, properties = *properties.mapNotNull { (key, value) -> value?.let { key to it } }.toTypedArray())
            },
            loggerInterface = object : LoggingInterface {
                // A null argument is logged as the text "null", and when no logger was supplied
                // every message is dropped.
                override fun debug(data: Any?) {
                    logger?.debug(data.toString())
                }

                override fun error(data: Any?) {
                    logger?.error(data.toString())
                }

                override fun info(data: Any?) {
                    logger?.info(data.toString())
                }

                override fun warn(data: Any?) {
                    logger?.warn(data.toString())
                }
            }
        )

        // The capture has to be cached before the next line runs, because the coroutineContext
        // getter calls createInternalIdentityCapture again and must get this instance back instead
        // of building a second one.
        internalIdentityCapture = internalCapture
        initializeJob = GlobalScope.launch(coroutineContext.io, block = InternalIdentityCaptureInitializer(internalCapture))
        return internalCapture
    }

    /**
     * Converts each Feature key to its value and updates the shared FeatureToggler rather than
     * state on this instance; createSoftCloseIgniteCallback reads that toggler.
     */
    fun setFeatures(featureMap: Map<Feature, Boolean>) {
        FeatureToggler.setFeatures(featureMap.mapKeys { it.key.value })
    }

    /**
     * Updates the [MetaData] of the current internal capture, if one exists.
     */
    override fun setMetaData(metaDataMap: Map<MetaData, String>) {
        internalIdentityCapture?.setMetaData(metaDataMap.mapKeys { it.key.value })
    }

    /**
     * Does nothing if no capture has been built yet.
     */
    fun resetMetaData(key: MetaData) {
        internalIdentityCapture?.resetMetaData(key.value)
    }

    /**
     * Reading this property builds the capture and starts initialization if they do not exist yet.
     */
    @PublishedApi
    internal val coroutineContext: CoroutineContextProvider
        get() = createInternalIdentityCapture().coroutineContextProvider

    /**
     * Cleans up internal state.
     */
    fun destroy() {
        // setupUserJob and initializeJob are left as they are; the next operation builds a new
        // capture and assigns a fresh initializeJob.
        internalIdentityCapture?.destroy()
        internalIdentityCapture = null
    }

    /**
     * Sets up the user on the internal capture once initialization has finished;
     * the result is delivered on the main dispatcher.
     */
    override fun setupUser(userId: String?, mnemonic: List<String>?, userIdentityResultCallback: IdentityResultCallback<UserIdentityResponse>) {
        val internalCapture = createInternalIdentityCapture()

        // The capture fetched above is the one this job uses, even if destroy replaces the cached
        // one in the meantime.
        setupUserJob = GlobalScope.launch(coroutineContext.io) {
            initializeJob.join()
            val userIdentityResponse = internalCapture.setupUser(userId, mnemonic)
            // The label is needed because, inside the coroutine, a plain coroutineContext would
            // refer to the CoroutineScope's own context instead of this class's provider.
            GlobalScope.launch(this@IdentityCapture.coroutineContext.main) {
                completeUserIdentity(userIdentityResultCallback, userIdentityResponse)
            }
        }
    }

    override fun resolve(
        identityResolveRequest: IdentityResolveSummaryRequest,
        callback: IdentityResultCallback<IdentityResolveSummary>
    ) {
        // Unlike setupUser, this job is not stored, so nothing else waits for a resolve to finish.
        GlobalScope.launch(coroutineContext.io) {
            val resolveSummaryResponse = resolve(identityResolveRequest)
            GlobalScope.launch(this@IdentityCapture.coroutineContext.main) {
                // The completion object is invoked with the main-dispatcher scope and passes the
                // summary to the callback.
                ResolveCallbackAction(callback, resolveSummaryResponse)(this)
            }
        }
    }

    /**
     * Starts the reply flow on the IO dispatcher.
     */
    override fun reply(
        identityResolveRequest: IdentityReplySummaryRequest,
        identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
        collectionCompleteCallback: IdentityResultCallback<Unit>?
    ) {
        val internalCapture = createInternalIdentityCapture()
        // The reply coroutine waits for initialization and a pending setupUser, runs the flow and
        // completes the callback on the main dispatcher.
        GlobalScope.launch(
            coroutineContext.io,
            block = IdentityCaptureReplyCoroutine(
                identityResolveRequest = identityResolveRequest,
                internalIdentityCapture = internalCapture,
                identityCapture = this,
                uuid = Ref.ObjectRef(),
                identityResponseCallback = identityResponseCallback,
                collectionCompleteCallback = collectionCompleteCallback
            )
        )
    }

    /**
     * Resumes a verification.
     */
    fun resume(
        identityResumeRequest: IdentityResumeRequest,
        identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
        collectionCompleteCallback: IdentityResultCallback<Unit>? = null
    ) {
        // The capture is fetched before launching so that the coroutine works on the instance that
        // exists at call time.
        val internalCapture = createInternalIdentityCapture()

        // resumeIdentityCapture waits for initialization and a pending setupUser itself, and its
        // result is delivered on the main dispatcher.
        GlobalScope.launch(coroutineContext.io) {
            resumeIdentityCapture(
                internalCapture,
                identityResumeRequest,
                identityResponseCallback,
                collectionCompleteCallback
            )
        }
    }

    internal fun createSoftCloseIgniteCallback(
        coroutineScope: CoroutineScope,
        identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
        uuid: String? = null
    ): SoftCloseIgniteCallback? {
        // Soft closing is offered only when the feature toggle is on; otherwise no callback is
        // created. resume passes no uuid, so uuid stays null there.
        return if (FeatureToggler.allowClosingWhileVerificationPending) {
            SoftCloseIgniteCallbackImpl(
                identityResponseCallback = identityResponseCallback,
                uuid = uuid,
                identityCapture = this,
                coroutineScope = coroutineScope
            )
        } else {
            null
        }
    }

    /**
     * Enrollment waits for initialization but not for a pending setupUser, and passes no userId.
     */
    fun enrollment(callback: IdentityResultCallback<EnrollmentResponse>) {
        GlobalScope.launch(coroutineContext.io) {
            val enrollmentResponse = enrollment()
            GlobalScope.launch(this@IdentityCapture.coroutineContext.main) {
                EnrollmentCompletion(callback, enrollmentResponse)(this)
            }
        }
    }

    /**
     * The callback form never passes a userId; only the internal suspend overload accepts one.
     */
    fun authentication(identityAuthId: String? = null, callback: IdentityResultCallback<AuthenticationResponse>) {
        GlobalScope.launch(coroutineContext.io) {
            val authenticationResponse = authentication(identityAuthId)
            GlobalScope.launch(this@IdentityCapture.coroutineContext.main) {
                AuthenticationCompletion(callback, authenticationResponse)(this)
            }
        }
    }

    /**
     * Parses the dynamic scope request JSON, keeping the raw request on the result.
     */
    private fun IdentityResolveSummaryRequest.getUnresolvedScopeRequest(): Result<UnresolvedScopeRequest, InternalSDKError> {
        // Any exception raised while parsing becomes a Fail with InvalidDynamicScopeRequest at the
        // INIT step, with the exception text as the message; on success the raw JSON is copied
        // into jsonStr.
        return try {
            val unresolvedScopeRequest =
                Gson().fromJson<UnresolvedScopeRequest>(dynamicScopeRequest).copy(jsonStr = dynamicScopeRequest)
            Success(unresolvedScopeRequest)
        } catch (e: Exception) {
            val internalSDKError = InternalSDKError(
                errorCode = InternalSDKError.ErrorCode.InvalidDynamicScopeRequest,
                message = e.toString(),
                verificationStep = InternalSDKError.VerificationStep.INIT
            )
            Fail(internalSDKError)
        }
    }

    /**
     * Turns a summary that has no resolveSummary into a Fail with InternalError at the INIT step;
     * otherwise it keeps only the unresolved scope request and the credential matches.
     */
    internal fun getResolveSummary(identityResolveSummary: IdentityResolveSummary): Result<ResolveSummary, InternalSDKError> {
        return identityResolveSummary.resolveSummary?.let {
            Success(
                ResolveSummary(
                    unresolvedScopeRequest = it.unresolvedScopeRequest,
                    credentialMatches = it.credentialMatches
                )
            )
        } ?: Fail(
            InternalSDKError(
                errorCode = InternalSDKError.ErrorCode.InternalError,
                message = "Error fetching resolve summary",
                verificationStep = InternalSDKError.VerificationStep.INIT
            )
        )
    }

    @PublishedApi
    internal suspend fun resolve(identityResolveRequest: IdentityResolveSummaryRequest): IdentityResolveSummary {
        val internalCapture = createInternalIdentityCapture()

        // Join Jobs
        initializeJob.join()

        // setupUserJob is null if setupUser was never called, in which case there is nothing to
        // wait for.
        setupUserJob?.join()

        // The parsed scope request is chained into ResolveScopeRequestHandler, which works on the
        // capture obtained above.
        val resolveResult: Result<ResolveSummary, InternalSDKError> = with(identityResolveRequest) {
            getUnresolvedScopeRequest().suspendMapSuccessToResult(
                ResolveScopeRequestHandler(internalCapture)
            )
        }

        return resolveResult.mapToIdentityResolveSummary()
    }

    @PublishedApi
    internal suspend fun enrollment(userId: String? = null): EnrollmentResponse {
        val internalCapture = createInternalIdentityCapture()

        initializeJob.join()

        // The loading indicator is shown only while the enroll call runs, and the response is
        // mapped after it is hidden.
        internalCapture.showLoading()
        val enrollmentResponse = internalCapture.enroll(userId)
        internalCapture.hideLoading()
        return enrollmentResponse.mapToEnrollmentResponse()
    }

    @PublishedApi
    internal suspend fun authentication(identityAuthId: String? = null, userId: String? = null): AuthenticationResponse {
        val internalCapture = createInternalIdentityCapture()

        initializeJob.join()

        // The loading indicator covers only the authenticate call; a null identityAuthId and
        // userId are passed through unchanged.
        internalCapture.showLoading()
        val authenticationResponse = internalCapture.authenticate(identityAuthId, userId)
        internalCapture.hideLoading()

        return authenticationResponse.mapToAuthenticationResponse()
    }

    @PublishedApi
    internal fun getIdentityAuthId(): IdentityAuthIdResponse {
        // Unlike the other operations, this does not wait for initializeJob and is not a suspend
        // function, so it reads the capture's state as it is at the moment of the call.
        val internalCapture = createInternalIdentityCapture()

        return internalCapture.getIdentityAuthId().mapToEnrollmentIdentifierResponse()
    }

    @PublishedApi
    internal suspend fun listCredentials(
        constraints: String,
        options: ListCredentialsOptions
    ): Result<String, InternalSDKError> {
        val internalCapture = createInternalIdentityCapture()
        initializeJob.join()

        // The internal Result goes back to the caller unchanged, and the callback wrapper converts
        // it.
        return internalCapture.listCredentials(constraints, options)
    }

    @PublishedApi
    internal suspend fun fetchValidationEvidence(sha256: String): Result<String, InternalSDKError> {
        val internalCapture = createInternalIdentityCapture()

        initializeJob.join()

        // Waits only for initialization, not for setupUser, before looking up the evidence by its
        // sha256 value.
        return internalCapture.fetchValidationEvidence(sha256)
    }


    /**
     * Runs the suspend overload on the IO dispatcher and hands its Result to
     * CredentialListCompletion on the main dispatcher.
     */
    fun listCredentials(constraints: String, options: ListCredentialsOptions, callback: IdentityResultCallback<CredentialResponse>) {
        GlobalScope.launch(coroutineContext.io) {
            val credentialsResult = listCredentials(constraints, options)
            GlobalScope.launch(this@IdentityCapture.coroutineContext.main) {
                CredentialListCompletion(callback, credentialsResult)(this)
            }
        }
    }

    /**
     * Follows the same IO-then-main pattern as listCredentials, with EvidenceCompletion delivering
     * the result.
     */
    fun fetchValidationEvidence(sha256: String, callback: IdentityResultCallback<EvidenceResponse>) {
        GlobalScope.launch(coroutineContext.io) {
            val evidenceResult = fetchValidationEvidence(sha256)
            GlobalScope.launch(this@IdentityCapture.coroutineContext.main) {
                EvidenceCompletion(callback, evidenceResult)(this)
            }
        }
    }
}
