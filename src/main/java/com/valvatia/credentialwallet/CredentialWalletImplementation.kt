/*
 * Runs one generic dispatcher behind every wallet method. call looks the named function up on the
 * engine object and appends two script functions, one for success and one for error, that share a
 * flag so only the first answer reaches the callback. Conversion failures and script exceptions go
 * through fail as a generic error. notify does the same lookup with no callbacks, for calls that
 * answer nothing. storage, http and logging wrap the native interfaces as script objects, and
 * initialize passes them to the engine so it can call back into them.
 */
package com.valvatia.credentialwallet

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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
import com.valvatia.credentialwallet.interfaces.HumanReadableForm
import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.MissingCredentialsResponse
import com.valvatia.credentialwallet.interfaces.RequestVerifiableCredentialOptions
import com.valvatia.credentialwallet.interfaces.ResolvedCredentialIdv
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.StorageScope
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.credentialwallet.interfaces.ValidateDsrResponse
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessResponse
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.VerifiableCredential
import com.valvatia.credentialwallet.interfaces.VerifiableCredentialRequest
import com.valvatia.credentialwallet.interfaces.fromJSObject
import com.valvatia.credentialwallet.interfaces.RequestMethod
import com.valvatia.credentialwallet.interfaces.toMap
import java.util.concurrent.atomic.AtomicBoolean
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSException
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue
import timber.log.Timber

/**
 * The credential wallet as a bridge to the wallet engine script, run in a JavaScript context with
 * the timers installed. Each call goes to the engine's function of the same name with the call's
 * arguments (data classes as maps, enums as their str), then a success and an error function; the
 * engine's answer reaches the callback converted to its type, an engine error as a
 * CredentialWalletError. initialize hands the engine the storage, HTTP and logging interfaces.
 *
 * @param jsContext the context to run the engine in; null creates one
 */
class CredentialWalletImplementation(
    context: Context,
    jsContext: JSContext?
) : CredentialWallet {

    /**
     * Every JSObject and JSFunction built later is created in this context, so the engine and its
     * callbacks always share one context.
     */
    private val jsContext = jsContext ?: JSContext()
    /**
     * The script's global wallet object, read once at construction. Each call and notify looks its
     * function up by name only when invoked.
     */
    private val engine: JSObject

    init {
        // Timers are registered before the script is evaluated, so any timer use while the script
        // loads can find them.
        TimersImplementation.registerTimer(this.jsContext)
        // The whole script is read as text and the reader is closed by use. If the resource is
        // absent, the !! throws and the constructor fails.
        val script = context.classLoader.getResourceAsStream(ENGINE_SCRIPT)!!.bufferedReader().use { it.readText() }
        this.jsContext.evaluateScript(script, ENGINE_SCRIPT, 1)
        // This must come after evaluation, because the wallet global only exists once the script
        // has run.
        engine = this.jsContext.property("wallet").toObject()
    }

    /**
     * Calls the engine's [method]; its first answer, success or error, goes to the callback, and
     * a script error thrown before it answers goes there as an error.
     */
    private fun <T> call(method: String, callback: CredentialWalletCallback<T>, vararg args: Any?, result: (JSValue) -> T) {
        // This flag is shared by onSuccess, onError and the catch below. getAndSet(true) lets
        // exactly one of them reach the callback. For example, if the engine calls onSuccess and
        // later onError, the callback only ever sees the success.
        val answered = AtomicBoolean()
        // LiquidCore binds the function to the method named in the constructor, so that name must
        // match the member below.
        val onError = object : JSFunction(jsContext, "onError") {
            fun onError(error: JSValue) {
                // If the engine's error object cannot be converted to CredentialWalletError, the
                // RuntimeException is reported through fail instead, as a generic error naming the
                // method.
                val converted = try {
                    CredentialWalletError.fromJSObject(error.toObject())
                } catch (e: RuntimeException) {
                    return fail(method, e, answered, callback)
                }
                if (!answered.getAndSet(true)) callback.onError(converted)
            }
        }
        // This mirrors onError, with the per-method result lambda doing the conversion. A bad
        // shape, such as a non-object passed to fromJSObject, becomes a generic error rather than
        // escaping into the script.
        val onSuccess = object : JSFunction(jsContext, "onSuccess") {
            fun onSuccess(value: JSValue) {
                val converted = try {
                    result(value)
                } catch (e: RuntimeException) {
                    return fail(method, e, answered, callback)
                }
                if (!answered.getAndSet(true)) callback.onSuccess(converted)
            }
        }
        try {
            // The call's own arguments come first, then onSuccess, then onError. Engine functions
            // must therefore take success and error as their last two parameters, in that order.
            engine.property(method).toFunction().apply(engine, arrayOf(*args, onSuccess, onError))
        } catch (e: JSException) {
            fail(method, e, answered, callback)
        }
    }

    /**
     * The exception is logged even when the callback has already answered. The error sent carries
     * the exception's simple class name, the generic error code, its message and a one-element
     * list holding the method name.
     */
    private fun fail(method: String, e: Exception, answered: AtomicBoolean, callback: CredentialWalletCallback<*>) {
        Timber.e(e, "credential wallet engine: $method")
        if (!answered.getAndSet(true)) {
            callback.onError(CredentialWalletError(e.javaClass.simpleName, ErrorCodes.ERROR_CW_GENERIC.str, e.message, listOf(method), false))
        }
    }

    /** Calls an engine function that answers nothing. */
    private fun notify(method: String, vararg args: Any?) {
        // The engine function gets no callbacks. A script exception is logged and swallowed, so
        // callers never learn of a failure.
        try {
            engine.property(method).toFunction().apply(engine, arrayOf(*args))
        } catch (e: JSException) {
            Timber.e(e, "credential wallet engine: $method")
        }
    }

    /**
     * The value is converted to JSON and parsed by Gson into List<T>. T must be reified so its
     * class is known at runtime for the parameterised type. For example, ["a","b"] becomes a
     * List<String> of two items.
     */
    private inline fun <reified T> list(value: JSValue): List<T> =
        Gson().fromJson(value.toJSON(), TypeToken.getParameterized(List::class.java, T::class.java).type)

    /** storage.setItem/getItem/removeItem(scope, key[, value]) for the engine, answering StorageResult maps. */
    private fun storage(storage: StorageInterface) = JSObject(jsContext).apply {
        // A scope name must equal some StorageScope's str. Otherwise first throws
        // NoSuchElementException inside the script's call.
        fun storageScope(name: String) = StorageScope.values().first { it.str == name }
        property("setItem", object : JSFunction(jsContext, "setItem") {
            // Each storage function answers the interface's result converted by toMap, so the
            // script receives a plain object rather than a Kotlin type.
            fun setItem(scope: String, key: String, value: String) = storage.setItemWithKeyValue(storageScope(scope), key, value).toMap()
        })
        property("getItem", object : JSFunction(jsContext, "getItem") {
            fun getItem(scope: String, key: String) = storage.getItemWithKey(storageScope(scope), key).toMap()
        })
        property("removeItem", object : JSFunction(jsContext, "removeItem") {
            fun removeItem(scope: String, key: String) = storage.removeItemWithKey(storageScope(scope), key).toMap()
        })
    }

    /** http.request(url, method, headers, query, body, onProgress, onError, onSuccess) for the engine. */
    private fun http(http: HttpInterface) = JSObject(jsContext).apply {
        property("request", object : JSFunction(jsContext, "request") {
            fun request(
                url: String, method: String, headers: Map<String, String>?, query: Map<String, String>?, body: String?,
                onProgress: JSFunction, onError: JSFunction, onSuccess: JSFunction
            ) = http.request(
                url, RequestMethod.values().first { it.str == method }, HashMap(headers.orEmpty()), HashMap(query.orEmpty()), body.orEmpty(),
                { onProgress.call(null, mapOf("loaded" to it.loaded, "total" to it.total)) },
                { onError.call(null, it) },
                { onSuccess.call(null, it) }
            )
        })
    }

    /** log.debug/info/warn/error(text) for the engine. */
    private fun logging(logger: LoggingInterface) = JSObject(jsContext).apply {
        // Each level forwards the script's text, possibly null, straight to the matching logger
        // method.
        property("debug", object : JSFunction(jsContext, "debug") { fun debug(data: String?) = logger.debug(data) })
        property("info", object : JSFunction(jsContext, "info") { fun info(data: String?) = logger.info(data) })
        property("warn", object : JSFunction(jsContext, "warn") { fun warn(data: String?) = logger.warn(data) })
        property("error", object : JSFunction(jsContext, "error") { fun error(data: String?) = logger.error(data) })
    }

    /**
     * The three wrapper objects are built fresh for each initialize call and passed first. They
     * are followed by the seed and by the client info and options as maps.
     */
    override fun initialize(
        storageImpl: StorageInterface,
        httpImpl: HttpInterface,
        loggingImpl: LoggingInterface,
        cryptoManagerImpl: CryptoManagerInterface?,
        randomSeed: String,
        clientInfo: CredentialWalletClientInfo,
        options: CredentialWalletOptions,
        callback: CredentialWalletCallback<CredentialWalletInfo>
    ) = call("initialize", callback, storage(storageImpl), http(httpImpl), logging(loggingImpl), randomSeed, clientInfo.toMap(), options.toMap()) {
        CredentialWalletInfo.fromJSObject(it.toObject())
    }

    /**
     * Boolean answers are read with toBoolean, and no JSON is parsed.
     */
    override fun isReady(callback: CredentialWalletCallback<Boolean>) = call("isReady", callback) { it.toBoolean() }

    override fun removeCredentialRequestInfo(credentialRequestId: String, callback: CredentialWalletCallback<Boolean>) =
        call("removeCredentialRequestInfo", callback, credentialRequestId) { it.toBoolean() }

    override fun isInitialized(callback: CredentialWalletCallback<Boolean>) = call("isInitialized", callback) { it.toBoolean() }

    /**
     * A null userId or mnemonic is passed through unchanged. The answer, a list of words, is
     * parsed through JSON by list.
     */
    override fun setupUserIdentity(userId: String?, mnemonic: List<String>?, callback: CredentialWalletCallback<List<String>>) =
        call("setupUserIdentity", callback, userId, mnemonic) { list<String>(it) }

    /**
     * Fire-and-forget: nothing is returned, and an engine exception is only logged.
     */
    override fun createUCA(name: String, value: String) = notify("createUCA", name, value)

    override fun wipeUserIdentity(callback: CredentialWalletCallback<Boolean>) = call("wipeUserIdentity", callback) { it.toBoolean() }

    override fun getUserIdentityBackupKey(callback: CredentialWalletCallback<List<String>>) =
        call("getUserIdentityBackupKey", callback) { list<String>(it) }

    /**
     * The evidence type goes to the engine as its str, and the answer is taken as a string.
     */
    override fun storeValidationEvidence(
        evidenceType: EvidenceTypes,
        contentType: String,
        base64Encoded: String,
        callback: CredentialWalletCallback<String>
    ) = call("storeValidationEvidence", callback, evidenceType.str, contentType, base64Encoded) { it.toString() }

    override fun fetchValidationEvidence(sha256: String, callback: CredentialWalletCallback<String>) =
        call("fetchValidationEvidence", callback, sha256) { it.toString() }

    override fun fetchValidateDsr(url: String, callback: CredentialWalletCallback<UnresolvedScopeRequest>) =
        call("fetchValidateDsr", callback, url) { UnresolvedScopeRequest.fromJSObject(it.toObject()) }

    override fun validateDsr(scopeRequest: UnresolvedScopeRequest, callback: CredentialWalletCallback<ValidateDsrResponse>) =
        call("validateDsr", callback, scopeRequest.toMap()) { ValidateDsrResponse.fromJSObject(it.toObject()) }

    override fun findCredentialMatches(signedScopeRequest: UnresolvedScopeRequest, callback: CredentialWalletCallback<CredentialMatches>) =
        call("findCredentialMatches", callback, signedScopeRequest.toMap()) { CredentialMatches.fromJSObject(it.toObject()) }

    override fun resolveMissingCredentials(
        scopeRequest: UnresolvedScopeRequest,
        missingCredentials: List<String>,
        callback: CredentialWalletCallback<MissingCredentialsResponse>
    ) = call("resolveMissingCredentials", callback, scopeRequest.toMap(), missingCredentials) {
        MissingCredentialsResponse.fromJSObject(it.toObject())
    }

    override fun buildDsrResponse(
        eventType: DsrResponseEventType,
        signedScopeRequest: UnresolvedScopeRequest,
        credentialMatches: CredentialMatches,
        callback: CredentialWalletCallback<DsrResponseStrategies>
    ) = call("buildDsrResponse", callback, eventType.str, signedScopeRequest.toMap(), credentialMatches.toMap()) {
        DsrResponseStrategies.fromJSObject(it.toObject())
    }

    /**
     * The result lambda must produce List<HumanReadableForm>, so the companion's fromJSObject used
     * here yields the whole list from one object.
     */
    override fun constructHumanReadableForm(
        scopeRequest: UnresolvedScopeRequest,
        type: String,
        callback: CredentialWalletCallback<List<HumanReadableForm>>
    ) = call("constructHumanReadableForm", callback, scopeRequest.toMap(), type) { HumanReadableForm.fromJSObject(it.toObject()) }

    /**
     * The constraints string is passed as is, and the answer comes back unparsed as its string
     * form.
     */
    override fun listCredentials(constraints: String, options: ListCredentialsOptions, callback: CredentialWalletCallback<String>) =
        call("listCredentials", callback, constraints, options.toMap()) { it.toString() }

    override fun getCredentialById(credentialId: String, callback: CredentialWalletCallback<VerifiableCredential>) =
        call("getCredentialById", callback, credentialId) { VerifiableCredential.fromJSObject(it.toObject()) }

    override fun saveCredential(credential: VerifiableCredential, callback: CredentialWalletCallback<VerifiableCredential>) =
        call("saveCredential", callback, credential.toMap()) { VerifiableCredential.fromJSObject(it.toObject()) }

    override fun removeCredential(credentialId: String, callback: CredentialWalletCallback<Boolean>) =
        call("removeCredential", callback, credentialId) { it.toBoolean() }

    override fun signAndRetrieveCredential(credentialRequestId: String, callback: CredentialWalletCallback<VerifiableCredential>) =
        call("signAndRetrieveCredential", callback, credentialRequestId) { VerifiableCredential.fromJSObject(it.toObject()) }

    /**
     * These three relay HTTP progress, success and error to the engine with untyped values and
     * expect no answer.
     */
    override fun httpProgress(unique: Any?, loaded: Any?, total: Any?) = notify("httpProgress", unique, loaded, total)

    override fun httpSuccess(unique: Any?, status: Any?, response: Any?) = notify("httpSuccess", unique, status, response)

    override fun httpError(unique: Any?, status: Any?, error: Any?) = notify("httpError", unique, status, error)

    override fun getUserIdentity(callback: CredentialWalletCallback<UserIdentity>) =
        call("getUserIdentity", callback) { UserIdentity.fromJSObject(it.toObject()) }

    override fun requestVerifiableCredential(
        resolvedCredentialIdv: ResolvedCredentialIdv,
        options: RequestVerifiableCredentialOptions,
        callback: CredentialWalletCallback<VerifiableCredentialRequest>
    ) = call("requestVerifiableCredential", callback, resolvedCredentialIdv.toMap(), options.toMap()) {
        VerifiableCredentialRequest.fromJSObject(it.toObject())
    }

    /**
     * Each validation step is converted to a map, so the engine receives a list of plain objects.
     */
    override fun requestVerifiableCredentialWithSteps(
        resolvedCredentialIdv: ResolvedCredentialIdv,
        validationSteps: List<ValidationStep>,
        options: RequestVerifiableCredentialOptions,
        callback: CredentialWalletCallback<VerifiableCredentialRequest>
    ) = call("requestVerifiableCredentialWithSteps", callback, resolvedCredentialIdv.toMap(), validationSteps.map { it.toMap() }, options.toMap()) {
        VerifiableCredentialRequest.fromJSObject(it.toObject())
    }

    /**
     * Although this is looked up by a single id, the answer is parsed as a list through JSON.
     */
    override fun getVerifiableCredentialRequestLocal(
        verifiableCredentialRequestId: String,
        callback: CredentialWalletCallback<List<VerifiableCredentialRequest>>
    ) = call("getVerifiableCredentialRequestLocal", callback, verifiableCredentialRequestId) { list<VerifiableCredentialRequest>(it) }

    override fun listVerifiableCredentialRequestLocal(callback: CredentialWalletCallback<List<VerifiableCredentialRequest>>) =
        call("listVerifiableCredentialRequestLocal", callback) { list<VerifiableCredentialRequest>(it) }

    override fun checkVerifiableCredentialRequestStatus(
        credentialRequestId: String,
        callback: CredentialWalletCallback<VerifiableCredentialRequest>
    ) = call("checkVerifiableCredentialRequestStatus", callback, credentialRequestId) {
        VerifiableCredentialRequest.fromJSObject(it.toObject())
    }

    /**
     * The config name goes to the engine as its str.
     */
    override fun getExternalServiceConfig(configName: ExternalServiceConfigs, callback: CredentialWalletCallback<String>) =
        call("getExternalServiceConfig", callback, configName.str) { it.toString() }

    override fun getValidationProcessForCredential(
        credentialIdentifier: String,
        idvId: String,
        credentialRequestId: String,
        callback: CredentialWalletCallback<ValidationProcessResponse>
    ) = call("getValidationProcessForCredential", callback, credentialIdentifier, idvId, credentialRequestId) {
        ValidationProcessResponse.fromJSObject(it.toObject())
    }

    override fun executeValidationInBatch(
        processId: String,
        validationSteps: List<ValidationStep>,
        callback: CredentialWalletCallback<ValidationProcess>
    ) = call("executeValidationInBatch", callback, processId, validationSteps.map { it.toMap() }) {
        ValidationProcess.fromJSObject(it.toObject())
    }

    override fun executeValidationStep(processId: String, validationStep: ValidationStep, callback: CredentialWalletCallback<ValidationProcess>) =
        call("executeValidationStep", callback, processId, validationStep.toMap()) { ValidationProcess.fromJSObject(it.toObject()) }

    override fun initializeInteractiveValidation(processId: String, callback: CredentialWalletCallback<ValidationProcessResponse>) =
        call("initializeInteractiveValidation", callback, processId) { ValidationProcessResponse.fromJSObject(it.toObject()) }

    override fun getValidationProcess(processId: String, callback: CredentialWalletCallback<ValidationProcessResponse>) =
        call("getValidationProcess", callback, processId) { ValidationProcessResponse.fromJSObject(it.toObject()) }

    companion object {
        /** The engine script, a class path resource. */
        private const val ENGINE_SCRIPT = "wallet-engine/credential-wallet-engine.js"
    }
}
