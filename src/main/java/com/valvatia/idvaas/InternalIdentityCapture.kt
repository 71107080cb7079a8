/*
 * Puts a single facade over a FlowManager that Koin builds, and over the FaceTec liveness SDK. The
 * constructor connects the optional analytics and logging listeners, creates the Koin container,
 * and takes its collaborators from the root scope. Every other member depends on that container.
 * Most methods forward to FlowManager and add the shared CoroutineContextProvider where the flow
 * needs it. FaceTec start-up is tried after initialize, after a successful liveness config fetch,
 * and after every resolve. showLoading suspends until ProgressActivity calls back through the
 * notifier, while hideLoading only fires the close intent.
 */
package com.valvatia.idvaas

import android.content.Context
import android.preference.PreferenceManager

import com.valvatia.FeatureToggler
import com.valvatia.MetaDataManager
import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.idvaas.di.Koin
import com.valvatia.idvaas.di.LocalKoinContext
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.flow.ParsedClaimData
import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.flow.ResolveSummary
import com.valvatia.idvaas.flow.SoftCloseIgniteCallback
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.LineNumberDebugTree
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.InternalLogger
import com.valvatia.idvaas.shared.util.Logger
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.ui.progress.LoadingActivityListener
import com.valvatia.idvaas.ui.progress.LoadingActivityNotifier
import com.valvatia.idvaas.ui.progress.ProgressActivity
import com.facetec.sdk.FaceTecSDK

import pribeZo.FacetecConfig

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Job

import org.koin.core.annotation.KoinInternalApi

import timber.log.Timber

/**
 * Blank keys go unchanged into Koin.createKoin. A null analyticsEvent or loggerInterface skips its
 * apply block, so the global Analytics and Logger listeners are left as they were.
 */
@OptIn(KoinInternalApi::class)
class InternalIdentityCapture constructor(
    context: Context,
    launchMode: LaunchMode,
    storageInterface: StorageInterface,
    placesApiKey: String = "",
    clientKey: String = "",
    analyticsEvent: ((eventType: String,
                      props: Set<Pair<String, String?>>) -> Unit)? = null,
    loggerInterface: LoggingInterface? = null
)
    : LoadingActivityListener {
    /**
     * Public so callers can use the same provider that FlowManager receives for enrollment,
     * authentication, resume and reply.
     */
    val coroutineContextProvider: CoroutineContextProvider
    private val loadingActivityNotifier: LoadingActivityNotifier
    /**
     * Set by showLoading and resumed by onLoaded. It stays null until the first showLoading call,
     * so an earlier onLoaded does nothing.
     */
    private var progressLoadingContinuation: Continuation<Unit>? = null
    private val debugTimberTree = LineNumberDebugTree()

    private val flowManager: FlowManager
    private val ctx: Context
    private val livenessCheckProvider: LivenessCheckProvider

    init {
        // Writes each stored key with only the character length of its value's string form, at
        // verbose level. A null value prints as "null" and is logged as length 4.
        PreferenceManager.getDefaultSharedPreferences(context).all.forEach {
            Timber.v("CREDENTIAL WALLET - STORAGE CONTENTS LENGTH " + it.key + " : " + it.value.toString().length)
        }

        // if we have an analyticsevent, set us
        // up to use this right now
        analyticsEvent?.apply {
            Analytics.setAnalyticsListener(this)
        }

        loggerInterface?.apply {
            // Adapter that passes each of the four levels straight to the supplied
            // LoggingInterface.
            Logger.setLoggingListener(object : InternalLogger {
                override fun debug(message: String) {
                    loggerInterface.debug(message)
                }

                override fun info(message: String) {
                    loggerInterface.info(message)
                }

                override fun warn(message: String) {
                    loggerInterface.warn(message)
                }

                override fun error(message: String) {
                    loggerInterface.error(message)
                }
            })
        }

        // Must run before the rootScope.get calls below, which resolve each collaborator by the
        // declared type of the field it is assigned to.
        Koin.createKoin(context, launchMode, storageInterface, loggerInterface, clientKey, placesApiKey)
        loadingActivityNotifier = LocalKoinContext.koin.scopeRegistry.rootScope.get()
        coroutineContextProvider = LocalKoinContext.koin.scopeRegistry.rootScope.get()
        flowManager = LocalKoinContext.koin.scopeRegistry.rootScope.get()
        ctx = LocalKoinContext.koin.scopeRegistry.rootScope.get()
        livenessCheckProvider = LocalKoinContext.koin.scopeRegistry.rootScope.get()
    }

    /**
     * The package name is set whatever FlowManager.initialize returns. On success the result is
     * mapped through initializeLiveness. On failure the lambda only logs the error message, and
     * FaceTec is left for resolve or reply to start.
     */
    suspend fun initialize(): Result<Unit, Unit> {
        val result = flowManager.initialize()
        flowManager.setApplicationPackageName(ctx.packageName)
        return result.mapSuccess { initializeLiveness() }.mapFailure { error ->
            Timber.d("Not initializing FaceTec: ${error.message}, will retry in resolve/reply")
        }
    }

    //there is a check in here to only init when all configs are ready.  we can call this at any point
    fun initializeLiveness() {
        //check that liveness is not already initialized and that all the required configs are filled in
        if (!livenessCheckProvider.livenessSDKInitialized && livenessCheckProvider.isAllLivenessConfigsInitialized) {
            // Reached only when the SDK is not yet marked initialized and the provider reports
            // every liveness config present.
            Timber.d("initializing FaceTec capture with url ${livenessCheckProvider.baseUrl}")
            // The FacetecConfig fields are set before the SDK call, so the start-up uses this
            // provider's URL and key identifier.
            FacetecConfig.BaseURL = livenessCheckProvider.baseUrl
            FacetecConfig.DeviceKeyIdentifier = livenessCheckProvider.deviceLicenseKeyIdentifier
            // Start-up completes through the callback. The initialized flag turns true only on
            // success, so after a failure it stays false and a later call to this method tries
            // again.
            FaceTecSDK.initializeInProductionMode(ctx, livenessCheckProvider.license, livenessCheckProvider.deviceLicenseKeyIdentifier, livenessCheckProvider.encryptionKey, object : FaceTecSDK.InitializeCallback() {
                override fun onCompletion(successful: Boolean) {
                    Timber.d("FaceTec initialized = ${if (successful) "SUCCESS" else "FAILURE"}")
                    if (successful) {
                        livenessCheckProvider.livenessSDKInitialized = successful
                    } else {
                        Logger.error("Error initializing liveness: ${FaceTecSDK.getStatus(ctx)}")
                    }
                }
            })
        } else if (!livenessCheckProvider.livenessSDKInitialized) {
            // Runs only when the configs are incomplete. When the SDK is already initialized,
            // neither branch runs and nothing is logged.
            Timber.d("Not initializing FaceTec: FaceTec is either already initialized or all required configs are not in place, will retry in resolve/reply")
        }
    }

    suspend fun enrollIfNotEnrolled(unresolvedScopeRequest: UnresolvedScopeRequest): Job? {
        return flowManager.enrollIfNotEnrolled(coroutineContextProvider, unresolvedScopeRequest)
    }

    /**
     * Unlike enrollIfNotEnrolled, this passes the global FeatureToggler.forceAuthentication flag
     * into the flow.
     */
    fun authenticateIfRequired(unresolvedScopeRequest: UnresolvedScopeRequest): Job? {
        return flowManager.authenticateIfRequired(coroutineContextProvider, FeatureToggler.forceAuthentication, unresolvedScopeRequest)
    }

    suspend fun setupUser(userId: String?, mnemonic: List<String>?): Result<UserIdentity, InternalSDKError> {
        return flowManager.setupUser(userId, mnemonic)
    }

    suspend fun fetchLivenessConfigsAndInitialize(): Result<Unit, InternalSDKError> {
        // initializeLiveness runs only when the config fetch succeeds. A failed fetch is returned
        // as is.
        return flowManager.fetchLivenessConfigs().mapSuccess { initializeLiveness() }
    }

    suspend fun resolve(unresolvedScopeRequest: UnresolvedScopeRequest): Result<ResolveSummary, InternalSDKError> {
        // Resolve runs first. The liveness fetch and start-up follow, and their result is
        // discarded, so the resolve result is returned even when the fetch fails.
        val results = flowManager.resolve(unresolvedScopeRequest)
        fetchLivenessConfigsAndInitialize()
        return results
    }

    suspend fun resume(credentialIdentifier: String, idvId: String, credentialRequestId: String, email: String?, onSoftCloseIgnite: SoftCloseIgniteCallback?): Result<Unit, InternalSDKError> {
        // A null email is sent to the flow as an empty string.
        return flowManager.resume(coroutineContextProvider, credentialIdentifier, idvId, credentialRequestId, email ?: "", onSoftCloseIgnite)
    }

    suspend fun reply(enrollmentOrAuthenticationJob: Job?,
                      email: String?,
                      resolveSummary: ResolveSummary,
                      onSoftCloseIgnite: SoftCloseIgniteCallback?
    ): Result<IdentityAuthResponse, InternalSDKError> {
        // A null email is sent as an empty string, the same as in resume.
        return flowManager.reply(coroutineContextProvider, enrollmentOrAuthenticationJob, email
                ?: "", resolveSummary, onSoftCloseIgnite)
    }

    fun resetLoading() {
        // Puts the progress screen back to the logo loading state.
        flowManager.changeProgress(ProgressState.LoadingLogo)
    }

    suspend fun waitForDeferredCredentialJob(): Result<ParsedClaimData, InternalSDKError> {
        return flowManager.waitForDeferredCredentialJob()
    }

    suspend fun enroll(userId: String? = null): Result<IdentityAuthResponse, InternalSDKError> {
        return flowManager.enroll(userId)
    }

    suspend fun authenticate(enrollmentId: String?, userId: String? = null): Result<IdentityAuthResponse, InternalSDKError> {
        return flowManager.authenticate(enrollmentId, userId)
    }

    suspend fun listCredentials(constraints: String, options: ListCredentialsOptions): Result<String, InternalSDKError> {
        return flowManager.listCredentials(constraints, options)
    }

    suspend fun fetchValidationEvidence(sha256: String): Result<String, InternalSDKError> {
        return flowManager.fetchValidationEvidence(sha256)
    }
    /**
     * Both metadata calls act on the global MetaDataManager and change no state in this instance.
     */
    fun setMetaData(metaData: Map<String, String?>) = MetaDataManager.setMetaData(metaData)
    fun resetMetaData(key: String) = MetaDataManager.resetMetaData(key)

    fun getIdentityAuthId(): Result<String, InternalSDKError> = flowManager.getIdentityAuthId()
    /**
     * Tears down the Koin context. Fields resolved in init keep their references, but showLoading
     * and hideLoading read from the root scope again on each call.
     */
    fun destroy() = LocalKoinContext.destroy()


    /**
     * Resumes the suspended showLoading. The continuation is not cleared, so a second resume
     * throws IllegalStateException, which the catch swallows. Any other throwable is swallowed
     * too.
     */
    override fun onLoaded() {
        try {
            progressLoadingContinuation?.resume(Unit)
        } catch (ignored: Throwable) {
        }

    }

    /**
     * Registers this object as a one-time listener before suspending, so the next onLoaded from
     * the notifier ends the wait.
     */
    suspend fun showLoading() {
        val ctx: Context = LocalKoinContext.koin.scopeRegistry.rootScope.get()
        loadingActivityNotifier.setOneTimeListener(this)

        // suspends until the progress activity reports it has loaded; started once the
        // continuation is set, so a quick report cannot be lost
        suspendCoroutine<Unit> {
            progressLoadingContinuation = it
            ctx.startActivity(ProgressActivity.intentToLaunch(ctx))
        }
    }

    fun hideLoading() {
        // Returns as soon as the close intent is sent, without waiting for the activity to finish.
        val ctx: Context = LocalKoinContext.koin.scopeRegistry.rootScope.get()
        ctx.startActivity(ProgressActivity.intentToClose(ctx))
    }
}
