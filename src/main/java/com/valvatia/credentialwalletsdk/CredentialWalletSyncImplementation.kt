/*
 * Turns the callback-based CredentialWallet into suspend functions that each return a Result of
 * Success or Fail carrying an InternalSDKError. Every public method logs its call through Timber
 * and then hands a callback to awaitCallback, which invokes the matching wallet method on the
 * lazily created credentialWallet. awaitCallback suspends until the callback fires or the call
 * throws, times it for Analytics, and maps the outcome into the Result. The shared state is the
 * cached wallet instance and the device identifier read once at construction. Most nullable
 * arguments are unwrapped with !! inside the block, so a null argument surfaces as a thrown
 * exception that awaitCallback turns into a Fail.
 */
package com.valvatia.credentialwalletsdk

import android.content.Context
import android.provider.Settings

import com.valvatia.credentialwallet.CredentialWalletImplementation
import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.CredentialWallet
import com.valvatia.credentialwallet.interfaces.CredentialWalletCallback
import com.valvatia.credentialwallet.interfaces.CredentialWalletClientInfo
import com.valvatia.credentialwallet.interfaces.CredentialWalletError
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
import com.valvatia.credentialwallet.interfaces.RequestVerifiableCredentialOptions
import com.valvatia.credentialwallet.interfaces.ResolvedCredentialIdv
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.credentialwallet.interfaces.ValidateDsrResponse
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessResponse
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.VerifiableCredential
import com.valvatia.credentialwallet.interfaces.VerifiableCredentialRequest
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import timber.log.Timber

/*
 * This is a Coroutine-based wrapper over the Credential Wallet
 */
class CredentialWalletSyncImplementation(val context: Context) : CredentialWalletSync {
    /**
     * Holds the wallet created on first access of credentialWallet and stays null until then;
     * every later call goes to that same instance.
     */
    private var credentialWalletInstance: CredentialWallet? = null
    /**
     * Read once when the wrapper is constructed, so deviceId returns this stored value rather than
     * querying Settings.Secure again.
     */
    private var deviceIdentifier: String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Lazy accessor that every wrapper method uses, so no wallet object exists until the first
     * method call.
     */
    internal val credentialWallet: CredentialWallet
        get() {
            if (credentialWalletInstance == null) {
                // Built with the wrapper's context and null as the second argument; after this the
                // field is non-null for the lifetime of the wrapper.
                credentialWalletInstance = CredentialWalletImplementation(context, null)
            }
            // The !! cannot fail here because the branch above assigns the field whenever it was
            // null.
            return credentialWalletInstance!!
        }

    /**
     * cwMethodName labels the Analytics event, the Timber output and the Fail message. block
     * receives the callback and must pass it to a wallet method that eventually calls onSuccess or
     * onError exactly once to resume the caller.
     */
    private suspend fun <T> awaitCallback(
        cwMethodName: String,
        block: (CredentialWalletCallback<T>) -> Unit
    ): Result<T, InternalSDKError> {
        // No invokeOnCancellation handler is registered, so cancelling the caller does not cancel
        // the wallet call; a later resume on the cancelled continuation is ignored by
        // kotlinx.coroutines.
        return suspendCancellableCoroutine { cont ->
            val awaitStart = System.nanoTime()

            // awaitStart, taken from System.nanoTime just above, is the start of the interval
            // reported to Analytics on every path. The try covers only what block throws
            // synchronously, which includes the NullPointerException raised by a !! on a null
            // argument.
            try {
                block(object : CredentialWalletCallback<T> {
                    override fun onSuccess(result: T) {
                        // HTML escaping is turned off so characters such as <, > and = appear
                        // literally in the logged JSON instead of as unicode escapes.
                        Timber.v(
                            "CREDENTIAL WALLET - RESPONSE ${
                                GsonBuilder().disableHtmlEscaping().create()
                                    .toJson(result)
                            }"
                        )
                        // Reports start and end nanoTime under the method name with success set to
                        // true.
                        Analytics.sendCwEvent(
                            awaitStart,
                            System.nanoTime(),
                            cwMethodName,
                            true
                        )
                        // Wraps the wallet result unchanged, so the caller receives the same T
                        // that the wallet delivered.
                        cont.resume(Success(value = result))
                    }

                    // Wallet-reported errors take this path, as opposed to exceptions thrown
                    // during the call, which are handled by the catch below.
                    override fun onError(error: CredentialWalletError) {
                        Timber.v(
                            "CREDENTIAL WALLET - ERROR ${
                                GsonBuilder().disableHtmlEscaping().create()
                                    .toJson(error)
                            }"
                        )
                        Analytics.sendCwEvent(
                            awaitStart,
                            System.nanoTime(),
                            cwMethodName,
                            false
                        )
                        // Only an errorKey equal to ERROR_RETRYABLE_NETWORK_ERROR.str yields
                        // RETRYABLE_INTERNAL_ERROR; any other key, including an unknown one,
                        // yields InternalError. For example, a failed isReady produces a message
                        // that starts "isReady failed: " followed by the error's JSON.
                        cont.resume(
                            Fail(
                                value = InternalSDKError(
                                    errorCode = if (error.errorKey != ErrorCodes.ERROR_RETRYABLE_NETWORK_ERROR.str) {
                                        InternalSDKError.ErrorCode.InternalError
                                    } else {
                                        InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR
                                    },
                                    message = "$cwMethodName failed: ${
                                        GsonBuilder().disableHtmlEscaping().create()
                                            .toJson(error)
                                    }"
                                )
                            )
                        )
                    }
                })
            } catch (error: Throwable) {
                // Reached when block throws before or while registering the callback, for example
                // when a !! finds a null argument.
                Timber.v("CREDENTIAL WALLET - EXCEPTION $error")

                Analytics.sendCwEvent(
                    awaitStart,
                    System.nanoTime(),
                    cwMethodName,
                    false
                )

                // A thrown exception always maps to InternalError, never to the retryable code,
                // and the message embeds error.message, which prints as "null" when the throwable
                // carries no message.
                cont.resume(
                    Fail(
                        value = InternalSDKError(
                            errorCode = InternalSDKError.ErrorCode.InternalError,
                            message = "$cwMethodName failed: ${error.message}"
                        )
                    )
                )
            }
        }
    }

    /**
     * Returns the ANDROID_ID captured at construction.
     */
    override val deviceId: String get() {
        return deviceIdentifier
    }

    /**
     * Makes no argument checks, so it can only fail through the wallet's own error or a throw from
     * the wallet constructor.
     */
    override suspend fun isInitialized(): Result<Boolean, InternalSDKError> =
        awaitCallback("isInitialized") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD isInitialized")
            credentialWallet.isInitialized(callback)
        }

    /**
     * Only the client info and options are serialized into the log. storage, http, logger, crypto
     * and randomSeed are passed through without being logged, and crypto may be null because the
     * wallet signature accepts null.
     */
    override suspend fun initialize(
        storage: StorageInterface,
        http: HttpInterface,
        logger: LoggingInterface,
        crypto: CryptoManagerInterface?,
        randomSeed: String,
        credentialWalletClientInfo: CredentialWalletClientInfo,
        credentialWalletOptions: CredentialWalletOptions
    ): Result<CredentialWalletInfo, InternalSDKError> =
        awaitCallback("initialize") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD initialize credentialWalletClientInfo = ${Gson().toJson(credentialWalletClientInfo)} credentialWalletOptions = ${Gson().toJson(credentialWalletOptions)}")
            // This call is the first one to touch credentialWallet if no other method ran before
            // it, so wallet construction happens inside the try and any exception becomes a Fail.
            credentialWallet.initialize(
                storage,
                http,
                logger,
                crypto,
                randomSeed,
                credentialWalletClientInfo,
                credentialWalletOptions,
                callback
            )
        }

    /**
     * Same pattern as isInitialized: no arguments, and the Boolean comes straight from the wallet
     * callback.
     */
    override suspend fun isReady(): Result<Boolean, InternalSDKError> =
        awaitCallback("isReady") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD isReady")
            credentialWallet.isReady(callback)
        }

    /**
     * Unlike most methods here, userId and mnemonic are forwarded without !!, so nulls reach the
     * wallet and are not turned into a Fail by this wrapper.
     */
    override suspend fun setupUserIdentity(
        userId: String?,
        mnemonic: List<String>?
    ): Result<List<String>, InternalSDKError> =
        awaitCallback("setupUserIdentity") { callback ->
            // The mnemonic is secret, so it is not written to the log
            Timber.v("CREDENTIAL WALLET - METHOD setupUserIdentity userId=$userId")
            credentialWallet.setupUserIdentity(userId, mnemonic, callback)
        }

    // Identity
    override suspend fun getUserIdentity(): Result<UserIdentity, InternalSDKError> =
        awaitCallback("getUserIdentity") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD getUserIdentity")
            // The identity object is logged in full as JSON by awaitCallback's success path.
            credentialWallet.getUserIdentity(callback)
        }

    // Scope Request Methods
    override suspend fun validateDsr(unresolvedScopeRequest: UnresolvedScopeRequest?): Result<ValidateDsrResponse, InternalSDKError> =
        awaitCallback("validateDsr") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD validateDsr unresolvedScopeRequest = $unresolvedScopeRequest")
            // A null unresolvedScopeRequest throws at !!, which awaitCallback catches and returns
            // as a Fail with InternalError.
            credentialWallet.validateDsr(unresolvedScopeRequest!!, callback)
        }

    override suspend fun fetchValidateDsr(url: String?): Result<UnresolvedScopeRequest, InternalSDKError> =
        awaitCallback("fetchValidateDsr") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD fetchValidateDsr url = $url")
            // The url is required; a null url yields a Fail with InternalError before any wallet
            // request is made.
            credentialWallet.fetchValidateDsr(url!!, callback)
        }

    /**
     * processId is required and is logged as is.
     */
    override suspend fun getValidationProcess(processId: String?): Result<ValidationProcessResponse, InternalSDKError> =
        awaitCallback("getValidationProcess") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD getValidationProcess processId = $processId")
            credentialWallet.getValidationProcess(processId!!, callback)
        }

    /**
     * Delegates to fetchValidateDsr and reuses its name, so Timber logs, Analytics events and Fail
     * messages from this method read "fetchValidateDsr" and cannot be told apart from direct
     * fetchValidateDsr calls.
     */
    override suspend fun resolveSR(url: String?): Result<UnresolvedScopeRequest, InternalSDKError> =
        awaitCallback("fetchValidateDsr") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD fetchValidateDsr url = $url")
            credentialWallet.fetchValidateDsr(url!!, callback)
        }

    /**
     * The scope request is serialized with Gson for the log before the !! check runs, so a null
     * request still logs as null and then fails.
     */
    override suspend fun findCredentialMatches(sr: UnresolvedScopeRequest?): Result<CredentialMatches, InternalSDKError> =
        awaitCallback("findCredentialMatches") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD findCredentialMatches scopeRequest =  ${Gson().toJson(sr)}")
            credentialWallet.findCredentialMatches(sr!!, callback)
        }

    /**
     * Both the scope request and the list of missing credential names must be non-null, or the
     * call returns a Fail with InternalError.
     */
    override suspend fun resolveMissingCredentials(
        scopeRequest: UnresolvedScopeRequest?,
        missingCredentials: List<String>?
    ): Result<MissingCredentialsResponse, InternalSDKError> =
        awaitCallback("resolveMissingCredentials") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD resolveMissingCredentials scopeRequest = ${Gson().toJson(scopeRequest)} missingCredentials = ${Gson().toJson(missingCredentials)}")
            credentialWallet.resolveMissingCredentials(scopeRequest!!, missingCredentials!!, callback)
        }

    // Credential Requests
    override suspend fun requestVerifiableCredential(resolvedCredentialIdv: ResolvedCredentialIdv?) =
        awaitCallback<VerifiableCredentialRequest>("requestVerifiableCredential") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD requestVerifiableCredential resolvedCredentialIdv = ${Gson().toJson(resolvedCredentialIdv)}")
            // The options object is built the same way on every call and is not taken from the
            // caller.
            credentialWallet.requestVerifiableCredential(
                resolvedCredentialIdv!!,
                RequestVerifiableCredentialOptions(""),
                callback
            )
        }

    /**
     * processId is required; the response type matches the one returned by getValidationProcess.
     */
    override suspend fun initializeInteractiveValidation(processId: String?)
            : Result<ValidationProcessResponse, InternalSDKError> =
        awaitCallback("initializeInteractiveValidation") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD initializeInteractiveValidation processId = $processId")
            credentialWallet.initializeInteractiveValidation(processId!!, callback)
        }

    /**
     * Both the process id and the step are required; the step is logged as JSON.
     */
    override suspend fun executeValidationStep(
        processId: String?,
        validationStep: ValidationStep?
    ): Result<ValidationProcess, InternalSDKError> =
        awaitCallback("executeValidationStep") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD executeValidationStep processId = $processId validationStep = ${Gson().toJson(validationStep)}")
            credentialWallet.executeValidationStep(processId!!, validationStep!!, callback)
        }

    /**
     * The caller's method name differs from the wallet's. Logs, Analytics and Fail messages use
     * "executeValidationInBatch", the wallet method's name, rather than executeValidationSteps.
     */
    override suspend fun executeValidationSteps(
        processId: String?,
        validationSteps: List<ValidationStep>?
    ): Result<ValidationProcess, InternalSDKError> =
        awaitCallback("executeValidationInBatch") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD executeValidationInBatch processId = $processId validationSteps = ${Gson().toJson(validationSteps)}")
            credentialWallet.executeValidationInBatch(processId!!, validationSteps!!, callback)
        }

    /**
     * credentialRequestId is required and is logged verbatim.
     */
    override suspend fun checkVerifiableCredentialRequestStatus(credentialRequestId: String?):
            Result<VerifiableCredentialRequest, InternalSDKError> =
        awaitCallback("checkVerifiableCredentialRequestStatus") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD checkVerifiableCredentialRequestStatus credentialRequestId = $credentialRequestId")
            credentialWallet.checkVerifiableCredentialRequestStatus(credentialRequestId!!, callback)
        }

    /**
     * credentialRequestId is required; the credential returned on success is logged in full as
     * JSON by awaitCallback.
     */
    override suspend fun signAndRetrieveCredential(credentialRequestId: String?)
            : Result<VerifiableCredential, InternalSDKError> =
        awaitCallback("signAndRetrieveCredential") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD signAndRetrieveCredential credentialRequestId = $credentialRequestId")
            credentialWallet.signAndRetrieveCredential(credentialRequestId!!, callback)
        }

    /**
     * All three arguments must be non-null; each one is serialized into the log before the checks
     * run.
     */
    override suspend fun buildDsrResponse(
        eventType: DsrResponseEventType?,
        scopeRequest: UnresolvedScopeRequest?,
        credentialMatches: CredentialMatches?
    ): Result<DsrResponseStrategies, InternalSDKError> =
        awaitCallback("buildDsrResponse") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD buildDsrResponse eventType = ${Gson().toJson(eventType)} scopeRequest = ${Gson().toJson(scopeRequest)} credentialMatches = ${Gson().toJson(credentialMatches)}")
            credentialWallet.buildDsrResponse(eventType!!, scopeRequest!!, credentialMatches!!, callback)
        }

    /**
     * configName is logged as JSON and must be non-null.
     */
    override suspend fun getExternalServiceConfig(configName: ExternalServiceConfigs?): Result<String, InternalSDKError> =
        awaitCallback("getExternalServiceConfig") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD getExternalServiceConfig configName = ${Gson().toJson(configName)}")
            credentialWallet.getExternalServiceConfig(configName!!, callback)
        }

    /**
     * The log records only base64Encoded's length, or "null" when it is absent. All three
     * arguments must be non-null to reach the wallet.
     */
    override suspend fun storeValidationEvidence(
        evidenceTypes: EvidenceTypes?,
        contentType: String?,
        base64Encoded: String?
    ): Result<String, InternalSDKError> =
        awaitCallback("storeValidationEvidence") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD storeValidationEvidence evidenceTypes = $evidenceTypes contentType = $contentType base64Encoded = ${base64Encoded?.length} (length instead of actual base64Encoded data to save on log pollution)")
            credentialWallet.storeValidationEvidence(evidenceTypes!!, contentType!!, base64Encoded!!, callback)
        }

    /**
     * Only constraints is logged, but options is also unwrapped with !!, so a null options fails
     * just like a null constraints.
     */
    override suspend fun listCredentials(
        constraints: String?,
        options: ListCredentialsOptions?
    ): Result<String, InternalSDKError> =
        awaitCallback("listCredentials") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD listCredentials constraints = $constraints")
            credentialWallet.listCredentials(constraints!!, options!!, callback)
        }

    /**
     * The sha256 argument is required and logged verbatim.
     */
    override suspend fun fetchValidationEvidence(sha256: String?): Result<String, InternalSDKError> =
        awaitCallback("fetchValidationEvidence") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD fetchValidationEvidence sha256 = $sha256")
            credentialWallet.fetchValidationEvidence(sha256!!, callback)
        }

    /**
     * credentialRequestId is not logged but is still unwrapped with !!, so all three identifiers
     * must be non-null.
     */
    override suspend fun getValidationProcessForCredential(
        credentialIdentifier: String?,
        idvId: String?,
        credentialRequestId: String?
    ): Result<ValidationProcessResponse, InternalSDKError> =
        awaitCallback("getValidationProcessForCredential") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD getValidationProcessForCredential credentialIdentifier = $credentialIdentifier idvId = $idvId")
            credentialWallet.getValidationProcessForCredential(
                credentialIdentifier!!,
                idvId!!,
                credentialRequestId!!,
                callback
            )
        }

    /**
     * credentialRequestId is required; the Boolean comes from the wallet unchanged.
     */
    override suspend fun removeCredentialRequestInfo(credentialRequestId: String?)
            : Result<Boolean, InternalSDKError> =
        awaitCallback("removeCredentialRequestInfo") { callback ->
            Timber.v("CREDENTIAL WALLET - METHOD removeCredentialRequestInfo credentialRequestId = $credentialRequestId")
            credentialWallet.removeCredentialRequestInfo(credentialRequestId!!, callback)
        }
}
