/*
 * Wraps a CredentialWalletSync for the identity-verification flow. It initializes the wallet once,
 * binds or checks the user identity, and polls a credential request until it is issued.
 * initializeSdk, setupUser and the private helpers chain Result values, so each step receives the
 * previous step's success value. Every identity read goes through getUserIdentityAndSetupHeaders,
 * which writes the user ID into the shared HeaderCache. The remaining suspend methods forward
 * their arguments unchanged to credentialWalletSync.
 */
package com.valvatia.idvaas.flow

import com.valvatia.FeatureToggler
import com.valvatia.credentialwallet.LoggerImplementation
import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.CredentialWalletClientInfo
import com.valvatia.credentialwallet.interfaces.CredentialWalletOptions
import com.valvatia.credentialwallet.interfaces.CryptoManagerInterface
import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.Environments
import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.credentialwallet.interfaces.HttpInterface
import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.ResolvedCredentialIdv
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwalletsdk.CredentialWalletSync
import com.valvatia.idvaas.flow.interfaces.SeedGeneratorInterface
import com.valvatia.idvaas.shared.HeaderCache
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import java.security.SecureRandom
import java.util.Formatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Holds the wallet handle together with the storage, HTTP, logger, crypto and seed generator that
 * initializeSdk passes to the wallet on first initialization. version, clientKey and environment
 * go into the client info and options built there.
 */
internal class CredentialWalletLogic(
    val credentialWalletSync: CredentialWalletSync,
    val http: HttpInterface,
    val storage: StorageInterface,
    val logger: LoggingInterface = LoggerImplementation(),
    val version: String,
    val clientKey: String,
    val environment: Environments,
    val crypto: CryptoManagerInterface? = null,
    val seedGenerator: SeedGeneratorInterface = SeedGeneratorImplementation()
) {

    private var theSdkVersion: String? = null

    /**
     * Polling timings for waitForIssuedVerifiableCredentialRequestStatus: 3000 ms before the
     * second status check, 1000 ms between later ones, and MAX_RETRIES + 1 = 31 checks in all
     * before it gives up.
     */
    private val INITIAL_DELAY = 3_000L
    private val POLL_DELAY = 1_000L
    private val MAX_RETRIES = 30

    /**
     * Known once initializeSdk has run the initialize branch on this instance. If the wallet was
     * already initialised, the version is not known and this gives null.
     */
    fun getSdkVersion() = theSdkVersion

    /**
     * Runs three steps in order. It initializes the wallet only if the wallet reports it is not
     * initialized, then asks whether it is ready, then re-applies the stored identity when it is
     * ready. A wallet that is not ready yields Success(Unit) without any user setup.
     */
    suspend fun initializeSdk(): Result<Unit, InternalSDKError> {
        return credentialWalletSync.isInitialized().suspendMapSuccessToResult { isInitialised ->
            if (isInitialised) {
                return@suspendMapSuccessToResult Success(Unit)
            } else {
                // generateSeed is called only on this branch, so an already initialized wallet
                // never causes a new seed to be produced.
                return@suspendMapSuccessToResult credentialWalletSync.initialize(
                    storage = storage,
                    http = http,
                    logger = logger,
                    crypto = crypto,
                    seed = seedGenerator.generateSeed(),
                    clientInfo = CredentialWalletClientInfo(
                        clientPlatform = "android",
                        clientVersionNumber = version,
                        deviceFingerprint = credentialWalletSync.deviceId
                    ),
                    options = CredentialWalletOptions(
                        false,
                        false,
                        env = environment,
                        apikey = clientKey,
                        enableTasks = FeatureToggler.enableInitializationTasks,
                    )
                ).suspendMapSuccessToResult { info ->
                    if (info.isInitialized) {
                        theSdkVersion = info.sdkVersion
                        Timber.v("CREDENTIAL WALLET - VERSION $theSdkVersion")
                        Success(Unit)
                    } else {
                        // A result that reports not initialized becomes an InternalError Fail, and
                        // theSdkVersion stays null.
                        Fail(
                            InternalSDKError(
                                errorCode = InternalSDKError.ErrorCode.InternalError,
                                "Error initialising Credential Wallet SDK"
                            )
                        )
                    }
                }
            }
        }.suspendMapSuccessToResult {
            credentialWalletSync.isReady()
        }.suspendMapSuccessToResult { shouldSetUp ->
            if (shouldSetUp) {
                // Reads the stored identity, which also refreshes HeaderCache.externalUserId, and
                // passes its userId and backupKey back to setupUserIdentity. mapSuccess then
                // discards the setup result so the method returns Unit.
                return@suspendMapSuccessToResult getUserIdentityAndSetupHeaders().suspendMapSuccessToResult { userIdentity ->
                    credentialWalletSync.setupUserIdentity(
                        userIdentity.userId,
                        userIdentity.backupKey
                    )
                }.mapSuccess { }
            }
            return@suspendMapSuccessToResult Success(Unit)
        }
    }

    suspend fun isUserSetup(): Result<Unit, InternalSDKError> {
        // Turns the readiness flag into a Result: false becomes an InternalError Fail rather than
        // Success(false), so callers only need to check for Fail.
        return credentialWalletSync.isReady().mapSuccessToResult { isSetUp ->
            if (isSetUp) {
                Success(Unit)
            } else {
                Fail(
                    InternalSDKError(
                        errorCode = InternalSDKError.ErrorCode.InternalError,
                        "No user setup"
                    )
                )
            }
        }
    }

    suspend fun setupUser(
        userId: String?,
        mnemonic: List<String>?
    ): Result<UserIdentity, InternalSDKError> {
        // A ready wallet keeps its existing identity, so the arguments are only compared against
        // it. Otherwise they are used to create the identity.
        return credentialWalletSync.isReady().suspendMapSuccessToResult { isReady ->
            if (isReady) {
                checkUserIdAndMnemonic(userId, mnemonic)
            } else {
                setupUserAndCheckMnemonic(userId, mnemonic)
            }
        }
    }

    private suspend fun checkUserIdAndMnemonic(
        userId: String?,
        mnemonic: List<String>?
    ): Result<UserIdentity, InternalSDKError> {
        return getUserIdentityAndSetupHeaders().mapSuccessToResult { userIdentity ->
            if (userIdentity.userId != userId) {
                Fail(
                    InternalSDKError(
                        errorCode = InternalSDKError.ErrorCode.InvalidUserId,
                        "User has already been setup with a different user ID"
                    )
                )
            } else {
                // Both word lists are concatenated with no separator before comparison, so
                // ["ab","cd"] becomes "abcd". A null or empty mnemonic is treated as "" and
                // compared the same way.
                val joinedBackupKey = userIdentity.backupKey.reduce { acc, s -> acc + s }
                val joinedMnemonic = if (mnemonic != null && mnemonic.isNotEmpty()) {
                    mnemonic.reduce { acc, s -> acc + s }
                } else {
                    ""
                }

                if (joinedBackupKey != joinedMnemonic) {
                    Fail(
                        InternalSDKError(
                            errorCode = InternalSDKError.ErrorCode.InvalidMnemonic,
                            "User has already been setup with a different mnemonic"
                        )
                    )
                } else {
                    Success(userIdentity)
                }
            }
        }
    }

    private suspend fun setupUserAndCheckMnemonic(
        userId: String?,
        mnemonic: List<String>?
    ): Result<UserIdentity, InternalSDKError> {
        // An empty value from setupUserIdentity is treated as failure. On success the identity is
        // read back through getUserIdentityAndSetupHeaders, so the caller gets the stored
        // UserIdentity and the header is set.
        return credentialWalletSync.setupUserIdentity(userId = userId, mnemonic = mnemonic)
            .mapSuccessToResult { userIdentity ->
                if (userIdentity.isNotEmpty()) {
                    Success(Unit)
                } else {
                    Fail(
                        InternalSDKError(
                            errorCode = InternalSDKError.ErrorCode.InternalError,
                            "Error setting up Credential Wallet User Identity"
                        )
                    )
                }
            }
            .suspendMapSuccessToResult {
                getUserIdentityAndSetupHeaders()
            }
    }

    /**
     * The header write happens inside the success mapping, so it runs only when a UserIdentity is
     * returned. It overwrites the process-wide HeaderCache value each time.
     */
    suspend fun getUserIdentityAndSetupHeaders(): Result<UserIdentity, InternalSDKError> {
        return credentialWalletSync.getUserIdentity().mapSuccess { userIdentity ->
            HeaderCache.externalUserId = userIdentity.userId
            userIdentity
        }
    }

    /**
     * Polls until the status equals "issued", a status call fails, or 31 checks pass. Trace: check
     * 1, wait 3000 ms, attempts = 1; checks 2 to 31 each wait 1000 ms. After check 31 and its
     * wait, attempts reaches 31 = MAX_RETRIES + 1 and the loop breaks, about 33 s in total. Any
     * status other than "issued" just continues polling.
     */
    suspend fun waitForIssuedVerifiableCredentialRequestStatus(requestId: String?): Result<Unit, InternalSDKError> {
        try {
            var attempts = 0

            // attempts only grows from 0, so this condition stays true and only the break or a
            // return ends the loop.
            while (attempts >= 0) {
                Timber.d("poll")

                when (val result =
                    credentialWalletSync.checkVerifiableCredentialRequestStatus(requestId)) {
                    is Success -> {
                        if (result.value.status == "issued") {
                            return Success(Unit)
                        }
                    }

                    is Fail -> {
                        // A failed status call ends polling at once, keeping the wallet's
                        // errorCode and message.
                        return Fail(
                            InternalSDKError(
                                errorCode = result.value.errorCode,
                                result.value.message
                            )
                        )
                    }
                }

                val waitTime = if (attempts == 0) INITIAL_DELAY else POLL_DELAY
                delay(waitTime)
                attempts++
                if (attempts == MAX_RETRIES + 1) break
            }
        } catch (t: Throwable) {
            // A cancelled caller stops; every other Throwable from the status call or from delay
            // is returned as an InternalError, not rethrown.
            if (t is CancellationException) throw t
            return Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.InternalError,
                    t.message ?: "No exception message"
                )
            )
        }

        // Reached only through the break, after the last check and its 1000 ms wait.
        return Fail(
            InternalSDKError(
                errorCode = InternalSDKError.ErrorCode.WaitingForCredentialTimeout,
                "Error getting VerifiableCredentialRequestStatus (Polling Timeout)"
            )
        )
    }

    /**
     * This method and the ones that follow, down to removeCredentialRequestInfo, pass their
     * arguments straight to credentialWalletSync, nulls included, and return its result unchanged.
     */
    suspend fun validateDsr(unresolvedScopeRequest: UnresolvedScopeRequest?) =
        credentialWalletSync.validateDsr(unresolvedScopeRequest)

    suspend fun fetchValidateDsr(url: String?) = credentialWalletSync.fetchValidateDsr(url)


    suspend fun getValidationProcess(processId: String?) =
        credentialWalletSync.getValidationProcess(processId)

    suspend fun resolveSR(url: String?) = credentialWalletSync.resolveSR(url)

    suspend fun findCredentialMatches(sr: UnresolvedScopeRequest?) =
        credentialWalletSync.findCredentialMatches(sr)

    suspend fun resolveMissingCredentials(
        scopeRequest: UnresolvedScopeRequest?,
        missingCredentials: List<String>?
    ) = credentialWalletSync.resolveMissingCredentials(scopeRequest, missingCredentials)

    suspend fun requestVerifiableCredential(resolvedCredentialIdv: ResolvedCredentialIdv?) =
        credentialWalletSync.requestVerifiableCredential(resolvedCredentialIdv)

    suspend fun initializeInteractiveValidation(processId: String?) =
        credentialWalletSync.initializeInteractiveValidation(processId)

    suspend fun executeValidationStep(processId: String?, validationStep: ValidationStep?) =
        credentialWalletSync.executeValidationStep(processId, validationStep)

    suspend fun executeValidationSteps(processId: String?, validationSteps: List<ValidationStep>?) =
        credentialWalletSync.executeValidationSteps(processId, validationSteps)

    suspend fun signAndRetrieveCredential(credentialRequestId: String?) =
        credentialWalletSync.signAndRetrieveCredential(credentialRequestId)

    suspend fun buildDsrResponse(
        eventType: DsrResponseEventType?,
        scopeRequest: UnresolvedScopeRequest?,
        credentialMatches: CredentialMatches?
    ) = credentialWalletSync.buildDsrResponse(eventType, scopeRequest, credentialMatches)

    suspend fun getExternalServiceConfig(configName: ExternalServiceConfigs?) =
        credentialWalletSync.getExternalServiceConfig(configName)

    suspend fun storeValidationEvidence(
        evidenceTypes: EvidenceTypes?,
        contentType: String?,
        base64Encoded: String?
    ) = credentialWalletSync.storeValidationEvidence(evidenceTypes, contentType, base64Encoded)

    suspend fun listCredentials(credentials: String?, options: ListCredentialsOptions?) =
        credentialWalletSync.listCredentials(credentials, options)

    suspend fun fetchValidationEvidence(sha256: String?) =
        credentialWalletSync.fetchValidationEvidence(sha256)

    /**
     * Arguments are passed by name. All three are String?, so positional order would not be
     * checked by type.
     */
    suspend fun getValidationProcessForCredential(
        credentialIdentifier: String?,
        idvId: String?,
        credentialRequestId: String?
    ) = credentialWalletSync.getValidationProcessForCredential(
        credentialIdentifier = credentialIdentifier,
        idvId = idvId,
        credentialRequestId = credentialRequestId
    )

    suspend fun removeCredentialRequestInfo(credentialRequestId: String?) =
        credentialWalletSync.removeCredentialRequestInfo(credentialRequestId)

    /**
     * Default seed source: 4096 bytes from SecureRandom.generateSeed, written as lowercase hex
     * with two characters per byte, giving an 8192-character string on each call.
     */
    internal class SeedGeneratorImplementation : SeedGeneratorInterface {
        override fun generateSeed() = seed(4096)

        private fun seed(byteCount: Int): String {
            val bytes = SecureRandom().generateSeed(byteCount)
            val buff = Formatter()

            bytes.forEach {
                // For a Byte, %02x formats the unsigned 8-bit value, so -1 gives "ff" and 10 gives
                // "0a". Every byte therefore adds exactly two characters.
                buff.format("%02x", it)
            }

            val rv = buff.toString()
            // toString has already copied the text, so closing the Formatter does not affect the
            // returned string.
            buff.close()

            return rv
        }
    }
}
