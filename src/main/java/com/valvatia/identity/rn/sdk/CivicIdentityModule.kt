/*
 * Bridges a native identity SDK to React Native JavaScript: methods marked @ReactMethod take calls
 * from JS, forward them to one IdentityCapture instance, and answer either with device events
 * (resolve, reply, setupUser) or by settling a Promise (the async methods). initialize must run
 * first; it builds the capture object on Realm-backed storage, or in mock mode skips the SDK so
 * the resolve, reply, resume and credential-list promises are answered by a mock loader. A resolve
 * caches its summary under a random identifier in a companion-level map, and a later reply looks
 * the summary up by that identifier. The module also serves as the SDK's Analytics and Logger,
 * turning tracked events and log lines into JS events.
 */
package com.valvatia.identity.rn.sdk

import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.identity.Analytics
import com.valvatia.identity.CredentialResponse
import com.valvatia.identity.CredentialResult
import com.valvatia.identity.DsrResponseHttpRequest
import com.valvatia.identity.Feature
import com.valvatia.identity.IdentityCapture
import com.valvatia.identity.IdentityError
import com.valvatia.identity.IdentityLaunchMode
import com.valvatia.identity.IdentityReplyResponse
import com.valvatia.identity.IdentityReplySummaryRequest
import com.valvatia.identity.IdentityResolveResult
import com.valvatia.identity.IdentityResolveSummary
import com.valvatia.identity.IdentityResolveSummaryRequest
import com.valvatia.identity.IdentityResult
import com.valvatia.identity.IdentityResultCallback
import com.valvatia.identity.IdentityResumeRequest
import com.valvatia.identity.Logger
import com.valvatia.identity.MetaData
import com.valvatia.identity.ResponseCategory
import com.valvatia.identity.UserIdentityResponse
import com.valvatia.identity.UserIdentityResult
import com.valvatia.identity.rn.sdk.data.PromiseResponseType
import com.valvatia.identity.rn.sdk.data.ReplyEventResponse
import com.valvatia.identity.rn.sdk.data.ReplyResponse
import com.valvatia.identity.rn.sdk.data.ResultType
import com.valvatia.identity.rn.sdk.mock.MOCK
import com.valvatia.identity.rn.sdk.mock.MockResponseLoaderSingleton
import com.valvatia.identity.rn.sdk.mock.MockResponseLoaderUserInputFlowImplementation
import com.valvatia.identity.rn.sdk.mock.getMockValue
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.Locale
import java.util.UUID

/**
 * Registered with React Native under the name returned by getName. The SDK receives this same
 * object as its analytics and logger, so SDK calls into trackEvent and the log methods come back
 * here and leave as JS events.
 */
@Suppress("UNUSED")
class CivicIdentityModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), Analytics, Logger {
    /**
     * Null until initialize builds it outside mock mode, and set back to null by destroy. When it
     * is null, most methods throw their own "not correctly initialized" error, which is caught and
     * reported to JS.
     */
    private var identityCapture: IdentityCapture? = null
    /**
     * Set only by setFeatureFlags. When true, reply, asyncReply and asyncResume pass
     * collectionCompleteCallback to the SDK; otherwise they pass null.
     */
    private var collectionCompleteCallbackEnabled: Boolean = false
    /**
     * Read once in initialize when features are set. The early-access flag turns it off.
     */
    private var allowPrefilledEmailEditing: Boolean = true
    private var enableInitializationTasks: Boolean = false
    /**
     * True only after initialize was called with the mock environment. asyncResolve, asyncReply,
     * asyncResume and asyncListCredentials then answer from the mock loader, and setFlowId and
     * setupUser do nothing.
     */
    private var mockMode = false
    /**
     * Both lateinit fields are assigned only in the mock branch of initialize, together with
     * mockMode = true. The methods that read them do so only when mockMode is true, so they are
     * set by then; reading them at any other time would throw.
     */
    private lateinit var coroutineContextProvider: CoroutineContextProvider
    private lateinit var mockResponseLoaderUserInputFlowImplementation: MockResponseLoaderUserInputFlowImplementation

    companion object {
        /**
         * Shared by every instance of the module. Keys are random UUID strings handed to JS after
         * a resolve, and reply and asyncReply look the summary up by that key. destroy clears all
         * entries, so identifiers issued before a destroy are no longer found.
         */
        var identityResolveSummaryCache: MutableMap<String, IdentityResolveSummary> = mutableMapOf()

        /**
         * Accepts a null error: the map then reads message "Unknown Error", code 0 and
         * codeDescription "Unknown". The code is the enum's ordinal, so its number follows the
         * declaration order of IdentityError.ErrorCode.
         */
        fun createErrorMap(identityError: IdentityError?): WritableMap {
            val paramsMap = Arguments.createMap()
            paramsMap.putString("message", identityError?.message ?: "Unknown Error")
            paramsMap.putInt("code", identityError?.code?.ordinal ?: 0)
            paramsMap.putString("codeDescription", identityError?.code?.name ?: "Unknown")
            return paramsMap
        }

        /**
         * Builds the same three keys as the overload above, for callers that already hold plain
         * values.
         */
        fun createErrorMap(message: String, code: Int, codeDescription: String): WritableMap {
            val paramsMap = Arguments.createMap()
            paramsMap.putString("message", message)
            paramsMap.putInt("code", code)
            paramsMap.putString("codeDescription", codeDescription)
            return paramsMap
        }

        /**
         * Flattens one HTTP request into a JS map. Headers become a nested map of strings, and the
         * category is its toString() text lowercased with Locale.ROOT, so a category whose text is
         * EVIDENCE reaches JS as evidence whatever the device language.
         */
        fun getDsrResponseHttpRequestResponse(httpRequest: DsrResponseHttpRequest): WritableMap {
            val paramsMap = Arguments.createMap()
            val headersMap = Arguments.createMap()
            for ((key, value) in httpRequest.headers) {
                headersMap.putString(key, value)
            }
            paramsMap.putString("bodyStr", httpRequest.bodyStr)
            paramsMap.putString("method", httpRequest.method)
            paramsMap.putMap("headers", headersMap)
            paramsMap.putString("responseType", httpRequest.responseType)
            paramsMap.putString("responseCategory", httpRequest.responseCategory.toString().lowercase(Locale.ROOT))
            paramsMap.putString("url", httpRequest.url)

            return paramsMap
        }

        /**
         * Wraps a caught throwable in the shape {error: {message, codeDescription}}. The message
         * joins the caller's label with the throwable's toString(), for example "message: reply
         * method throwable: java.lang.Exception: invalid resolve identifier". Unlike
         * createErrorMap, it has no code key.
         */
        private fun errorParams(throwable: Throwable, message: String): WritableMap {
            val paramsMap = Arguments.createMap()
            val errorMap = Arguments.createMap()
            errorMap.putString("message", "message: $message throwable: $throwable")
            errorMap.putString("codeDescription", "SDK Crash")
            paramsMap.putMap("error", errorMap)
            return paramsMap
        }
    }

    /**
     * Order matters. The mock check comes first and returns without touching identityCapture.
     * Next, an existing instance is kept unless forceReInitialize is true, in which case destroy
     * runs before anything is rebuilt. Feature flags are read before the SDK is created because
     * the fields they set feed setFeatures.
     */
    @ReactMethod
    fun initialize(
        environment: String,
        base64DatabaseKey: String,
        clientKey: String,
        featureFlags: ReadableMap,
        forceReInitialize: Boolean = false
    ) {
        if (environment == MOCK) {
            mockMode = true
            coroutineContextProvider = CoroutineContextProvider()
            mockResponseLoaderUserInputFlowImplementation = MockResponseLoaderUserInputFlowImplementation(reactApplicationContext, coroutineContextProvider)

            MockResponseLoaderSingleton.mockResponseLoaderUserInputFlowImplementation = mockResponseLoaderUserInputFlowImplementation

            return
        }
        mockMode = false

        // A second call without forceReInitialize does nothing. A forced call also empties the
        // resolve cache through destroy.
        if (null != identityCapture) {
            if (forceReInitialize.not()) {
                return
            }
            destroy()
        }
        setFeatureFlags(featureFlags = featureFlags)
        // Any environment string that matches none of the three listed values selects PROD.
        val identityLaunchMode = when (environment) {
            Environments.DEMO.value -> IdentityLaunchMode.LOCAL_DEMO
            Environments.DEV.value -> IdentityLaunchMode.TEST
            Environments.TEST.value -> IdentityLaunchMode.INTERNAL
            else -> {
                IdentityLaunchMode.PROD
            }
        }

        // One RealmStorage object serves as both data storage and secure storage, and the backup
        // provider is pointed at it before the SDK is built.
        val realmStorage = RealmStorage(base64DatabaseKey, this)
        BackupProvider.backup = Backup(realmStorage)

        try {
            identityCapture = IdentityCapture(
                context = reactApplicationContext.applicationContext,
                identityLaunchMode = identityLaunchMode,
                dataStorage = realmStorage,
                secureStorage = realmStorage,
                analytics = this,
                logger = this,
                clientKey = clientKey
            )
            // initialize runs on the new instance before setFeatures. The feature map turns forced
            // authentication and processing results off, and takes the other two values from the
            // flags read above.
            identityCapture?.initialize()
            identityCapture?.setFeatures(
                featureMap = mapOf(
                    Feature.ALLOW_PREFILLED_EMAIL_EDITING to allowPrefilledEmailEditing,
                    Feature.FORCE_AUTHENTICATION to false,
                    Feature.PROCESSING_RESULT_ENABLED to false,
                    Feature.INITIALIZATION_TASKS_ENABLED to enableInitializationTasks
                )
            )
        } catch (error: Throwable) {
            // initialize has no promise, so failures are reported as an onError event instead of
            // being thrown to JS.
            sendEvent(
                reactApplicationContext,
                "onError",
                errorParams(error, "initialization method")
            )
        }
    }

    /**
     * A flag counts only when its key is present, holds a Boolean and that Boolean is true. Flags
     * move the fields one way only: a missing, non-Boolean or false value leaves the field as it
     * was, so values set by an earlier initialize stay set.
     */
    private fun setFeatureFlags(featureFlags: ReadableMap) {
        if (featureFlags.hasKey(FeatureFlags.ENABLE_COLLECTION_COMPLETE.value) &&
            featureFlags.getType(FeatureFlags.ENABLE_COLLECTION_COMPLETE.value) == ReadableType.Boolean &&
            featureFlags.getBoolean(FeatureFlags.ENABLE_COLLECTION_COMPLETE.value)
        ) {
            collectionCompleteCallbackEnabled = true
        }
        if (featureFlags.hasKey(FeatureFlags.ENABLE_EARLY_ACCESS.value) &&
            featureFlags.getType(FeatureFlags.ENABLE_EARLY_ACCESS.value) == ReadableType.Boolean &&
            featureFlags.getBoolean(FeatureFlags.ENABLE_EARLY_ACCESS.value)
        ) {
            // Enabling early access turns off editing of a prefilled email.
            allowPrefilledEmailEditing = false
        }
        if (featureFlags.hasKey(FeatureFlags.ENABLE_INITIALIZATION_TASKS.value) &&
            featureFlags.getType(FeatureFlags.ENABLE_INITIALIZATION_TASKS.value) == ReadableType.Boolean &&
            featureFlags.getBoolean(FeatureFlags.ENABLE_INITIALIZATION_TASKS.value)
        ) {
            enableInitializationTasks = true
        }
    }

    @ReactMethod
    fun setFlowId(flowId: String) {
        // In mock mode the flow id is dropped without any event.
        if (mockMode) return

        try {
            (identityCapture ?: throw Exception("Identity SDK was not correctly initialized for setting meta data"))
                .setMetaData(metaDataMap = mapOf(MetaData.FLOW_ID to flowId))
        } catch (error: Throwable) {
            // Errors here go to the JS log stream through this module's own error logger, not to
            // an error event.
            this.error(message = error.message ?: "Error setting FlowId")
        }
    }

    /**
     * Each mnemonic element is converted with toString, so every word reaches the SDK as text
     * whatever its JS type. The original userId and array are also captured by the callback for
     * the fallback case.
     */
    @ReactMethod
    fun setupUser(userId: String?, mnemonic: ReadableArray) {
        if (mockMode) return
        try {
            val capture = identityCapture ?: throw Exception("Identity SDK was not correctly initialized")
            val mnemonicList = mnemonic.toArrayList().map { it.toString() }

            capture.setupUser(
                userId = userId,
                mnemonic = mnemonicList,
                userIdentityResultCallback = getSetupUserCallback(userId, mnemonic)
            )
        } catch (error: Throwable) {
            sendEvent(
                reactApplicationContext,
                "onUserSetupFailure",
                errorParams(error, "setupUser method")
            )
        }
    }

    /**
     * Turns the SDK's answer into onUserSetupSuccess or onUserSetupFailure. On SUCCESS it reports
     * the userId and mnemonic the SDK returns. An InvalidUserId or InvalidMnemonic failure is
     * still reported as success, echoing what the caller sent. Any other failure, including one
     * with no error, sends onUserSetupFailure, and result values other than SUCCESS and FAILURE
     * send nothing.
     */
    private fun getSetupUserCallback(userId: String?, mnemonic: ReadableArray) = object : IdentityResultCallback<UserIdentityResponse> {
        override fun complete(response: UserIdentityResponse) {
            when (response.userIdentityResult) {
                UserIdentityResult.SUCCESS -> {
                    // A null mnemonic in the response yields an empty array.
                    sendSetupUserIdentitySuccessEvent(response.userId, Arguments.createArray().apply {
                        response.mnemonic?.forEach {
                            pushString(it)
                        }
                    })
                }

                UserIdentityResult.FAILURE -> {
                    when (response.error?.code) {
                        IdentityError.ErrorCode.InvalidUserId, IdentityError.ErrorCode.InvalidMnemonic -> sendSetupUserIdentitySuccessEvent(userId, Arguments.createArray().apply {
                            mnemonic.toArrayList().forEach {
                                pushString(it.toString())
                            }
                        })

                        else -> {
                            sendEvent(
                                reactApplicationContext,
                                "onUserSetupFailure",
                                Arguments.createMap().apply {
                                    putMap("error", createErrorMap(response.error))
                                }
                            )
                        }
                    }
                }

                else -> Unit
            }
        }
    }

    private fun sendSetupUserIdentitySuccessEvent(userId: String?, mnemonic: ReadableArray) {
        sendEvent(
            reactApplicationContext,
            "onUserSetupSuccess",
            Arguments.createMap().apply {
                putString("userId", userId)
                putArray("mnemonic", mnemonic)
            }
        )
    }

    /**
     * This is the event-based counterpart of asyncResolve. The result arrives later through
     * summaryCallback as a success or error event.
     */
    @ReactMethod
    fun resolve(dynamicScopeRequest: String) {
        try {
            val capture = identityCapture ?: throw Exception("Identity SDK was not correctly initialized")
            capture.resolve(
                identityResolveRequest = IdentityResolveSummaryRequest(dynamicScopeRequest),
                callback = summaryCallback
            )
        } catch (error: Throwable) {
            sendEvent(
                reactApplicationContext,
                ResultType.ERROR.eventName,
                errorParams(error, "resolve method")
            )
        }
    }

    /**
     * Expects a resolveIdentifier from an earlier successful resolve, and sends an empty email to
     * the SDK as null. If identityCapture is null, the safe call skips reply and its arguments, so
     * the cache lookup never runs and "not correctly initialized" is thrown instead of "invalid
     * resolve identifier".
     */
    @ReactMethod
    fun reply(resolveIdentifier: String, email: String, allowClosingWhileVerificationPending: Boolean) {
        try {
            val emptyEmail = email.isEmpty()

            identityCapture?.setFeatures(
                featureMap = mapOf(Feature.ALLOW_CLOSING_WHILE_VERIFICATION_PENDING to allowClosingWhileVerificationPending)
            )

            identityCapture?.reply(
                identityResolveRequest =
                IdentityReplySummaryRequest(
                    email = if (emptyEmail) null else email,
                    identityResolveSummary = identityResolveSummaryCache[resolveIdentifier]
                        ?: throw Exception("invalid resolve identifier")
                ),
                replyCallback,
                collectionCompleteCallback = if (collectionCompleteCallbackEnabled) collectionCompleteCallback else null
            )
                ?: throw Exception("Identity SDK was not correctly initialized")
        } catch (error: Throwable) {
            sendEvent(
                reactApplicationContext,
                ResultType.ERROR.eventName,
                errorParams(error, "reply method")
            )
        }
    }

    /**
     * Promise-based resolve. In mock mode, getMockValue supplies a summary keyed by "asyncResolve"
     * and passes it through the same processIdentityResolveSummary as a real SDK answer, so JS
     * sees one shape either way.
     */
    @ReactMethod
    fun asyncResolve(dynamicScopeRequest: String, promise: Promise) {
        if (mockMode) {
            getMockValue(
                coroutineContextProvider,
                mockResponseLoaderUserInputFlowImplementation,
                "asyncResolve",
                promise
            ) { response: IdentityResolveSummary ->
                processIdentityResolveSummary(promise, response)
            }
            return
        }
        try {
            identityCapture?.resolve(
                identityResolveRequest = IdentityResolveSummaryRequest(dynamicScopeRequest),
                callback = object : IdentityResultCallback<IdentityResolveSummary> {
                    override fun complete(response: IdentityResolveSummary) {
                        processIdentityResolveSummary(
                            promise = promise,
                            identityResolveSummary = response
                        )
                    }
                }
            ) ?: throw Exception("Identity SDK was not correctly initialized")
        } catch (error: Throwable) {
            promise.reject(
                "asyncResolve",
                "Unknown asyncResolve Error",
                error
            )
        }
    }

    /**
     * Caches the summary under a fresh UUID before checking its result. Only SUCCESS hands the
     * identifier to JS, as {resolveIdentifier, readableSummary}. FAILURE rejects with code
     * asyncResolve and the SDK's message, and any other result value is ignored.
     */
    internal fun processIdentityResolveSummary(promise: Promise, identityResolveSummary: IdentityResolveSummary) {
        val resolveIdentifier = UUID.randomUUID().toString()
        identityResolveSummaryCache[resolveIdentifier] = identityResolveSummary
        when (identityResolveSummary.resolveResult) {
            IdentityResolveResult.SUCCESS -> {
                val map = Arguments.createMap()
                map.putString("resolveIdentifier", resolveIdentifier)
                map.putString("readableSummary", identityResolveSummary.readableSummary)
                promise.resolve(map)
            }

            IdentityResolveResult.FAILURE -> {
                promise.reject(
                    "asyncResolve",
                    identityResolveSummary.error?.message ?: "Unknown asyncResolve Error"
                )
            }

            else -> Unit
        }
    }

    /**
     * Takes the same steps as reply, but the SDK's answer settles the promise through
     * processIdentityReplyResponse instead of emitting events, and no evidence event is sent.
     */
    @ReactMethod
    fun asyncReply(
        resolveIdentifier: String,
        email: String,
        allowClosingWhileVerificationPending: Boolean,
        promise: Promise
    ) {
        if (mockMode) {
            getMockValue(
                coroutineContextProvider,
                mockResponseLoaderUserInputFlowImplementation,
                "asyncReply",
                promise
            ) { response: IdentityReplyResponse ->
                processIdentityReplyResponse("asyncReply", promise, response)
            }
            return
        }
        try {
            identityCapture?.setFeatures(
                featureMap = mapOf(Feature.ALLOW_CLOSING_WHILE_VERIFICATION_PENDING to allowClosingWhileVerificationPending)
            )

            identityCapture?.reply(
                identityResolveRequest =
                IdentityReplySummaryRequest(
                    email = if (email.isEmpty()) null else email,
                    identityResolveSummary = identityResolveSummaryCache[resolveIdentifier]
                        ?: throw Exception("invalid resolve identifier")
                ),
                object : IdentityResultCallback<IdentityReplyResponse> {
                    override fun complete(response: IdentityReplyResponse) {
                        processIdentityReplyResponse(
                            operation = "asyncReply",
                            promise = promise,
                            identityReplyResponse = response,
                        )
                    }
                },
                collectionCompleteCallback = if (collectionCompleteCallbackEnabled) collectionCompleteCallback else null
            )
                ?: throw Exception("Identity SDK was not correctly initialized")
        } catch (error: Throwable) {
            // The rejection carries the errorParams map as its user info.
            promise.reject(
                "asyncReply",
                "Unknown asyncReply Error",
                errorParams(error, "reply method")
            )
        }
    }

    /**
     * ReplyResponse decides the outcome; this method only maps its RESOLVE or REJECT verdict onto
     * the promise. operation becomes the reject code, so callers can tell asyncReply from
     * asyncResume. A missing message with operation asyncResume becomes "Unknown asyncResume
     * Error".
     */
    internal fun processIdentityReplyResponse(operation: String, promise: Promise, identityReplyResponse: IdentityReplyResponse) {
        val replyResponse = ReplyResponse(identityReplyResponse)
        val promiseReplyResponse = replyResponse.toPromiseResponse()

        when (promiseReplyResponse.promiseResponseType) {
            PromiseResponseType.RESOLVE -> promise.resolve(promiseReplyResponse.arguments)
            PromiseResponseType.REJECT -> promise.reject(operation, promiseReplyResponse.error ?: "Unknown $operation Error")
            else -> Unit
        }
    }

    /**
     * destroy runs first so the SDK lets go of its storage before RealmStorage.delete removes the
     * database. A fresh store under the given key then becomes the backup target. identityCapture
     * stays null, so initialize must be called again, and it will not return early, before other
     * SDK methods work.
     */
    @ReactMethod
    fun resetDatabase(base64DatabaseKey: String, promise: Promise) {
        try {
            destroy()
            RealmStorage.delete()

            val realmStorage = RealmStorage(base64DatabaseKey, this)
            BackupProvider.backup = Backup(realmStorage)
            promise.resolve(null)
        } catch (error: Throwable) {
            promise.reject(
                "resetDatabase",
                "Error resetting database",
                errorParams(error, "resetDatabase method")
            )
        }
    }

    /**
     * Clearing the cache invalidates every resolveIdentifier already given to JS. initialize and
     * resetDatabase also call this method.
     */
    @ReactMethod
    fun destroy() {
        try {
            identityCapture?.destroy()
            identityCapture = null
            identityResolveSummaryCache.clear()
        } catch (error: Throwable) {
            sendEvent(
                reactApplicationContext,
                "onError",
                errorParams(error, "destroy method")
            )
        }
    }

    /**
     * The promise is rejected here only when the SDK is missing or the call throws; otherwise it
     * is handed to AsyncAuthenticateCallback.
     */
    @ReactMethod
    fun asyncAuthenticate(identityAuthId: String, promise: Promise) {
        try {
            val capture = identityCapture ?: throw Exception("Identity SDK was not correctly initialized")

            capture.authentication(
                identityAuthId = identityAuthId,
                callback = AsyncAuthenticateCallback(promise = promise)
            )
        } catch (error: Throwable) {
            promise.reject(
                "asyncAuthenticate",
                "Unknown asyncAuthenticate Error",
                errorParams(error, "authenticate method")
            )
        }
    }

    /**
     * As with authentication, the promise is rejected here only when the SDK is missing or the
     * call throws; otherwise it goes to AsyncEnrolCallback.
     */
    @ReactMethod
    fun asyncEnrol(promise: Promise) {
        try {
            val capture = identityCapture ?: throw Exception("Identity SDK was not correctly initialized")

            capture.enrollment(
                callback = AsyncEnrolCallback(promise = promise)
            )
        } catch (error: Throwable) {
            promise.reject(
                "asyncEnrol",
                "Unknown asyncEnrol Error",
                errorParams(error, "enrol method")
            )
        }
    }

    /**
     * constraints is passed to the SDK exactly as JS sent it. In mock mode, the mock loader's
     * CredentialResponse goes through processCredentialResponse just like a real one.
     */
    @ReactMethod
    fun asyncListCredentials(constraints: String, promise: Promise) {
        if (mockMode) {
            getMockValue(
                coroutineContextProvider,
                mockResponseLoaderUserInputFlowImplementation,
                "asyncListCredentials",
                promise
            ) { response: CredentialResponse ->
                processCredentialResponse(promise, response)
            }
            return
        }

        try {
            // Updates are not skipped, and the other two options are left null.
            val listCredentialsOptions = ListCredentialsOptions(
                skipUpdate = false,
                removeNonRetryableFailedProcesses = null,
                filterDuplicatedFailed = null
            )
            identityCapture?.listCredentials(
                constraints = constraints,
                options = listCredentialsOptions,
                object : IdentityResultCallback<CredentialResponse> {
                    override fun complete(response: CredentialResponse) {
                        processCredentialResponse(promise, response)
                    }
                }
            )
        } catch (error: Throwable) {
            promise.reject("asyncListCredentialsError", "asyncListCredentials method", error)
        }
    }

    /**
     * SUCCESS resolves with the credentials value unchanged. FAILURE rejects with code
     * asyncListCredentialsError and the SDK message or a fallback text. Other result values are
     * ignored.
     */
    internal fun processCredentialResponse(promise: Promise, credentialResponse: CredentialResponse) {
        when (credentialResponse.credentialResult) {
            CredentialResult.SUCCESS -> {
                promise.resolve(credentialResponse.credentials)
            }

            CredentialResult.FAILURE -> promise.reject(
                "asyncListCredentialsError",
                credentialResponse.error?.message ?: "Unknown asyncListCredentials Error"
            )

            else -> Unit
        }
    }

    /**
     * The sha256 string is forwarded unchanged, and the promise goes to
     * AsyncFetchValidationEvidenceCallback.
     */
    @ReactMethod
    fun asyncFetchValidationEvidence(sha256: String, promise: Promise) {
        try {
            identityCapture?.fetchValidationEvidence(
                sha256 = sha256,
                callback = AsyncFetchValidationEvidenceCallback(promise = promise)
            )
        } catch (error: Throwable) {
            promise.reject("asyncFetchValidationEvidenceError", "fetchValidationEvidence method", error)
        }
    }

    /**
     * Unlike reply and asyncReply, closing while verification is pending is always allowed here.
     * No resolve identifier is needed, because the request is built from the three ids and the
     * email that JS supplies. Answers are processed with operation asyncResume, so rejections
     * carry that code.
     */
    @ReactMethod
    fun asyncResume(credentialIdentifier: String, idvId: String, credentialRequestId: String, email: String, promise: Promise) {
        if (mockMode) {
            getMockValue(
                coroutineContextProvider,
                mockResponseLoaderUserInputFlowImplementation,
                "asyncResume",
                promise
            ) { response: IdentityReplyResponse ->
                processIdentityReplyResponse("asyncResume", promise, response)
            }
            return
        }
        try {
            identityCapture?.setFeatures(
                featureMap = mapOf(Feature.ALLOW_CLOSING_WHILE_VERIFICATION_PENDING to true)
            )
            identityCapture?.resume(
                identityResumeRequest = IdentityResumeRequest(
                    credentialIdentifier = credentialIdentifier,
                    idvId = idvId,
                    credentialRequestId = credentialRequestId,
                    email = email
                ),
                identityResponseCallback = object : IdentityResultCallback<IdentityReplyResponse> {
                    override fun complete(response: IdentityReplyResponse) {
                        processIdentityReplyResponse(
                            operation = "asyncResume",
                            promise = promise,
                            identityReplyResponse = response,
                        )
                    }
                },
                collectionCompleteCallback = if (collectionCompleteCallbackEnabled) collectionCompleteCallback else null
            )
                ?: throw Exception("Identity SDK was not correctly initialized")
        } catch (error: Throwable) {
            promise.reject(
                "asyncResume",
                "Unknown asyncResume Error",
                errorParams(error, "resume method")
            )
        }
    }

    /**
     * Shared by every call to resolve. On success it caches the summary under a new UUID and emits
     * the success event with that identifier and the readable summary; JS must pass the identifier
     * back to reply.
     */
    private val summaryCallback = object : IdentityResultCallback<IdentityResolveSummary> {
        override fun complete(response: IdentityResolveSummary) {
            // A failed resolve reaches JS as an error event, as a failed reply does.
            if (response.resolveResult == IdentityResolveResult.FAILURE) {
                return sendEvent(reactApplicationContext, ResultType.ERROR.eventName,
                    Arguments.createMap().apply { putMap("error", createErrorMap(response.error)) })
            }
            // Only successful summaries are cached on this path, while
            // processIdentityResolveSummary caches before it checks the result.
            val resolveIdentifier = UUID.randomUUID().toString()
            identityResolveSummaryCache[resolveIdentifier] = response

            val paramsMap = Arguments.createMap()
            paramsMap.putString("resolveIdentifier", resolveIdentifier)
            paramsMap.putString("readableSummary", response.readableSummary)

            sendEvent(reactApplicationContext, ResultType.SUCCESS.eventName, paramsMap)
        }
    }

    /**
     * Passed to reply, asyncReply and asyncResume. The SDK's answer carries no data, so JS
     * receives an empty map.
     */
    private val collectionCompleteCallback = object : IdentityResultCallback<Unit> {
        override fun complete(response: Unit) {
            // Callback only used if collectionCompleteCallback is enabled.
            sendEvent(reactApplicationContext, "onCollectionComplete", Arguments.createMap())
        }
    }

    /**
     * The event name and arguments come from ReplyResponse.toEventResponse. The evidence event
     * follows the result event and is sent only when the result is SUCCESS.
     */
    private val replyCallback = object : IdentityResultCallback<IdentityReplyResponse> {
        override fun complete(response: IdentityReplyResponse) {
            val replyEventResponse: ReplyEventResponse = ReplyResponse(identityReplyResponse = response).toEventResponse()

            sendEvent(
                reactContext = reactApplicationContext,
                eventName = replyEventResponse.eventName,
                params = replyEventResponse.arguments
            )

            if (response.identityResult == IdentityResult.SUCCESS) {
                sendEvidencesEvent(identityReplyResponse = response)
            }
        }
    }

    /**
     * Every JS notification in this module goes through here, and JS listeners subscribe by
     * eventName on the device event emitter.
     */
    private fun sendEvent(
        reactContext: ReactContext,
        eventName: String,
        params: WritableMap
    ) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    /**
     * React Native exposes the module to JS under this name.
     */
    override fun getName(): String = "CivicIdentity"

    /**
     * Each property pair becomes a string entry in a nested properties map, and null entries are
     * skipped. A repeated key keeps its last value, so ("step","a") followed by ("step","b") sends
     * step = b.
     */
    override fun trackEvent(eventName: String, vararg properties: Pair<String, String>) {
        val paramsMap = Arguments.createMap()
        val propertiesMap = Arguments.createMap()

        paramsMap.putString("eventName", eventName)
        properties.forEach { property: Pair<String, String>? ->
            if (property == null) return@forEach
            propertiesMap.putString(property.first, property.second)
        }

        paramsMap.putMap("properties", propertiesMap)
        sendEvent(reactApplicationContext, "onAnalytics", paramsMap)
    }

    /**
     * All SDK log lines share the onLogEvent stream and the fixed eventName "Ignite"; only the
     * message and the logLevel string differ between them.
     */
    private fun sendLogEvent(message: String, level: String) {
        val paramsMap = Arguments.createMap()
        paramsMap.putString("message", message)
        paramsMap.putString("eventName", "Ignite")
        paramsMap.putString("logLevel", level)
        sendEvent(reactApplicationContext, "onLogEvent", paramsMap)
    }

    override fun debug(message: String) {
        sendLogEvent(message, "debug")
    }

    override fun info(message: String) {
        sendLogEvent(message, "info")
    }

    /**
     * warn is reported with level "warning", not "warn".
     */
    override fun warn(message: String) {
        sendLogEvent(message, "warning")
    }

    override fun error(message: String) {
        sendLogEvent(message, "error")
    }

    /**
     * Only requests whose category is EVIDENCE are included. With none, JS still receives the
     * event, with the transaction identifier and an empty evidenceHttpRequests array.
     */
    private fun sendEvidencesEvent(identityReplyResponse: IdentityReplyResponse) {
        val paramsMap = Arguments.createMap()
        paramsMap.putString("transactionIdentifier", identityReplyResponse.transactionIdentifier)
        val evidenceList = Arguments.createArray()
        for (evidence in identityReplyResponse.httpRequestList.filter { httpRequest: DsrResponseHttpRequest -> httpRequest.responseCategory == ResponseCategory.EVIDENCE }) {
            evidenceList.pushMap(getDsrResponseHttpRequestResponse(httpRequest = evidence))
        }
        paramsMap.putArray("evidenceHttpRequests", evidenceList)
        sendEvent(
            reactApplicationContext,
            "onEvidenceToUpload",
            paramsMap,
        )
    }

    /**
     * No constants are exported to JS.
     */
    override fun getConstants(): MutableMap<String, Any> {
        return hashMapOf()
    }
}
