/*
 * Declares the wallet as suspend functions. Each resolves to a Result whose failure side is an
 * InternalSDKError, so a caller awaits one value rather than supplying a callback. Most parameters
 * are nullable where CredentialWalletImplementation's matching calls take non-null values, which
 * leaves any null handling to the implementing class. deviceId is the only member that is neither
 * suspending nor wrapped in a Result.
 */
package com.valvatia.credentialwalletsdk

import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.CredentialWalletClientInfo
import com.valvatia.credentialwallet.interfaces.CredentialWalletInfo
import com.valvatia.credentialwallet.interfaces.CredentialWalletOptions
import com.valvatia.credentialwallet.interfaces.CryptoManagerInterface
import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.DsrResponseStrategies
import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.credentialwallet.interfaces.HttpInterface
import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.MissingCredentialsResponse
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
import com.valvatia.idvaas.shared.util.Result

/**
 * Suspending form of the credential wallet: every call returns Success or Fail instead of
 * reporting through a callback.
 */
interface CredentialWalletSync {
    /**
     * A plain property, read without suspending, with no Result wrapper.
     */
    val deviceId: String

    suspend fun isInitialized(): Result<Boolean, InternalSDKError>

    /**
     * Takes the same storage, HTTP, logging, crypto, seed, client info and options values as
     * CredentialWalletImplementation.initialize, minus the callback, and yields the wallet info or
     * an error.
     */
    suspend fun initialize(
        storage: StorageInterface,
        http: HttpInterface,
        logger: LoggingInterface,
        crypto: CryptoManagerInterface?,
        seed: String,
        clientInfo: CredentialWalletClientInfo,
        options: CredentialWalletOptions
    ): Result<CredentialWalletInfo, InternalSDKError>

    suspend fun isReady(): Result<Boolean, InternalSDKError>

    suspend fun setupUserIdentity(userId: String?, mnemonic: List<String>?): Result<List<String>, InternalSDKError>

    suspend fun getUserIdentity(): Result<UserIdentity, InternalSDKError>

    /**
     * The scope request is nullable here, while the callback form requires one.
     */
    suspend fun validateDsr(unresolvedScopeRequest: UnresolvedScopeRequest?): Result<ValidateDsrResponse, InternalSDKError>

    suspend fun fetchValidateDsr(url: String?): Result<UnresolvedScopeRequest, InternalSDKError>

    suspend fun getValidationProcess(processId: String?): Result<ValidationProcessResponse, InternalSDKError>

    /**
     * resolveSR has the same parameter and result types as fetchValidateDsr, a URL in and an
     * UnresolvedScopeRequest out.
     */
    suspend fun resolveSR(url: String?): Result<UnresolvedScopeRequest, InternalSDKError>

    suspend fun findCredentialMatches(sr: UnresolvedScopeRequest?): Result<CredentialMatches, InternalSDKError>

    suspend fun resolveMissingCredentials(
        scopeRequest: UnresolvedScopeRequest?,
        missingCredentials: List<String>?
    ): Result<MissingCredentialsResponse, InternalSDKError>

    /**
     * Unlike CredentialWalletImplementation.requestVerifiableCredential, this takes no options
     * argument.
     */
    suspend fun requestVerifiableCredential(resolvedCredentialIdv: ResolvedCredentialIdv?): Result<VerifiableCredentialRequest, InternalSDKError>

    suspend fun initializeInteractiveValidation(processId: String?): Result<ValidationProcessResponse, InternalSDKError>

    suspend fun executeValidationStep(processId: String?, validationStep: ValidationStep?): Result<ValidationProcess, InternalSDKError>

    /**
     * Takes a list of steps for one process, while executeValidationStep takes exactly one.
     */
    suspend fun executeValidationSteps(processId: String?, validationSteps: List<ValidationStep>?): Result<ValidationProcess, InternalSDKError>

    suspend fun checkVerifiableCredentialRequestStatus(credentialRequestId: String?): Result<VerifiableCredentialRequest, InternalSDKError>

    suspend fun signAndRetrieveCredential(credentialRequestId: String?): Result<VerifiableCredential, InternalSDKError>

    suspend fun buildDsrResponse(
        eventType: DsrResponseEventType?,
        scopeRequest: UnresolvedScopeRequest?,
        credentialMatches: CredentialMatches?
    ): Result<DsrResponseStrategies, InternalSDKError>

    /**
     * The name is an ExternalServiceConfigs value and may be null. The callback form sends its str
     * to the engine.
     */
    suspend fun getExternalServiceConfig(configName: ExternalServiceConfigs?): Result<String, InternalSDKError>

    suspend fun storeValidationEvidence(
        evidenceTypes: EvidenceTypes?,
        contentType: String?,
        base64Encoded: String?
    ): Result<String, InternalSDKError>

    /**
     * The answer is a raw String, as in the callback listCredentials, and is not parsed into
     * credentials here.
     */
    suspend fun listCredentials(constraints: String?, options: ListCredentialsOptions?): Result<String, InternalSDKError>

    suspend fun fetchValidationEvidence(sha256: String?): Result<String, InternalSDKError>

    suspend fun getValidationProcessForCredential(
        credentialIdentifier: String?,
        idvId: String?,
        credentialRequestId: String?
    ): Result<ValidationProcessResponse, InternalSDKError>

    suspend fun removeCredentialRequestInfo(credentialRequestId: String?): Result<Boolean, InternalSDKError>
}
