package com.valvatia.credentialwallet.interfaces

/**
 * Every wallet result reaches the caller through CredentialWalletCallback, either onSuccess with
 * the typed value or onError with a CredentialWalletError, and never as a return value. The
 * exceptions are createUCA and the three http methods: they take no callback and give the caller
 * nothing back. initialize receives the storage, HTTP, logging and crypto implementations in one
 * call together with the seed and client info. isInitialized and isReady answer through callbacks
 * as well, so a caller cannot test readiness synchronously.
 */
interface CredentialWallet {

    /**
     * initialize the wallet with the various instance needed to satisfy
     * this wallet.
     *
     */
    fun initialize(
        storageImpl: StorageInterface,
        httpImpl: HttpInterface,
        loggingImpl: LoggingInterface,
        cryptoManagerImpl: CryptoManagerInterface?,
        randomSeed: String,
        clientInfo: CredentialWalletClientInfo,
        options: CredentialWalletOptions,
        callback: CredentialWalletCallback<CredentialWalletInfo>
    )

    /**
     * preform the extra tasks needed after
     * basic wallet setup.
     *
     */
    fun isReady(callback: CredentialWalletCallback<Boolean>)

    /**
     * Takes a credential request id, the same kind of id that getVerifiableCredentialRequestLocal
     * and checkVerifiableCredentialRequestStatus use. The callback receives only a Boolean, not
     * the removed record, so read anything you need from the record before calling this.
     */
    fun removeCredentialRequestInfo(credentialRequestId: String, callback: CredentialWalletCallback<Boolean>)

    /**
     * check if the wallet is initialized.
     *
     * @param callback receives true if initialized, false otherwise
     */
    fun isInitialized(callback: CredentialWalletCallback<Boolean>)

    /**
     * Create a user identity from a user id.
     *
     * @param userId user id, or null for the wallet to make one
     * @param callback receives the user id identifier if success, error if failure
     */
    fun setupUserIdentity(
        userId: String?,
        mnemonic: List<String>?,
        callback: CredentialWalletCallback<List<String>>
    )

    /**
     * create a UCA with the given name and value.
     *
     * @param name
     * @param value
     */
    fun createUCA(name: String, value: String)

    /**
     * fully wipe the user's identity.
     *
     */
    fun wipeUserIdentity(callback: CredentialWalletCallback<Boolean>)

    /**
     * return backup words for the user's identity
     * only available when creation of the identity
     * is calling from within the wallet. The idea is to
     * return this once, then destroy.
     *
     */
    fun getUserIdentityBackupKey(callback: CredentialWalletCallback<List<String>>)

    /**
     * store an evidence object and return its hash.
     *
     */
    fun storeValidationEvidence(
        evidenceType: EvidenceTypes,
        contentType: String,
        base64Encoded: String,
        callback: CredentialWalletCallback<String>
    )

    /**
     * get the evidence for the given SHA256 hash.
     *
     * @param {string} sha256 sha256 hash of the evidence.
     */
    fun fetchValidationEvidence(sha256: String, callback: CredentialWalletCallback<String>)

    /**
     * does everything related to fetching and validating a DSR
     * from its URL and returns the caller a re-usable object.
     *
     * @param {string} url link to the DSR object.
     */
    fun fetchValidateDsr(url: String, callback: CredentialWalletCallback<UnresolvedScopeRequest>)

    /**
     * handle creation and validation
     * of signed scope request objects.
     *
     * @param scopeRequest
     */
    fun validateDsr(
        scopeRequest: UnresolvedScopeRequest,
        callback: CredentialWalletCallback<ValidateDsrResponse>
    )

    /**
     * fetch the users VC's based on the inputted data request.
     * this function will execute the match and return the following:
     *
     * 1. exact credential match, given the VC's
     * 2. verify credential match, given the VC's that nearly match
     * 3. issue credential match, given the VC's that do not exist.
     *
     * @param signedScopeRequest object that contains the credentials, types, and issuers needed.
     */
    fun findCredentialMatches(
        signedScopeRequest: UnresolvedScopeRequest,
        callback: CredentialWalletCallback<CredentialMatches>
    )

    /**
     * only give the caller the missing credentials from the
     * inputted scope request.
     *
     * @param scopeRequest verification request object
     * @param missingCredentials credentials to resolve
     */
    fun resolveMissingCredentials(
        scopeRequest: UnresolvedScopeRequest,
        missingCredentials: List<String>,
        callback: CredentialWalletCallback<MissingCredentialsResponse>
    )

    /**
     * build the scope resolution response object.
     *
     * @param eventType user action
     * @param signedScopeRequest signed scope request object
     * @param credentialMatches credential matches - results of matching user's credentials against scope request
     */
    fun buildDsrResponse(
        eventType: DsrResponseEventType,
        signedScopeRequest: UnresolvedScopeRequest,
        credentialMatches: CredentialMatches,
        callback: CredentialWalletCallback<DsrResponseStrategies>
    )

    /**
     * build human readable forms for the given scope request.
     */
    fun constructHumanReadableForm(
        scopeRequest: UnresolvedScopeRequest,
        type: String,
        callback: CredentialWalletCallback<List<HumanReadableForm>>
    )

    /**
     * query the user's stored VC's - support for basic query
     * options like fetching by id or specific type.
     *
     * @param constraints query constraints
     * @param options listCredentialOptions query objects, type/id.
     */
    fun listCredentials(
        constraints: String,
        options: ListCredentialsOptions,
        callback: CredentialWalletCallback<String>
    )

    /**
     * get an instance of a saved VC.
     *
     * @param credentialId id of the credential to get.
     */
    fun getCredentialById(credentialId: String, callback: CredentialWalletCallback<VerifiableCredential>)

    /**
     * save a given VC.
     *
     * @param credential verifiable credential
     */
    fun saveCredential(
        credential: VerifiableCredential,
        callback: CredentialWalletCallback<VerifiableCredential>
    )

    /**
     * permanent removes the VC from the user's storage.
     *
     * @param credentialId id of the credential to remove
     */
    fun removeCredential(credentialId: String, callback: CredentialWalletCallback<Boolean>)

    /**
     * now we've received the returned VCR, we want to ask the wallet to go
     * and stash it and call get on the VC from there.
     */
    fun signAndRetrieveCredential(
        credentialRequestId: String,
        callback: CredentialWalletCallback<VerifiableCredential>
    )

    /**
     * All three arguments are Any?, so no type or null check happens at the interface. The
     * implementation has to cast and check each value itself. There is no callback, so an argument
     * it cannot use produces nothing the caller can observe. unique is the first parameter of
     * httpSuccess and httpError too.
     */
    fun httpProgress(
        unique: Any?,
        loaded: Any?,
        total: Any?
    )

    /**
     * Uses the same untyped Any? shape as httpProgress. status and response arrive with no type,
     * and any parsing is left to the implementation.
     */
    fun httpSuccess(
        unique: Any?,
        status: Any?,
        response: Any?
    )

    /**
     * error is Any?, not a CredentialWalletError, and it reaches no CredentialWalletCallback, so
     * this failure is not reported the way the other wallet calls report theirs.
     */
    fun httpError(
        unique: Any?,
        status: Any?,
        error: Any?
    )

    /**
     * query the Identity service for identity information
     * depending on the associated data schema this will vary.
     */
    fun getUserIdentity(callback: CredentialWalletCallback<UserIdentity>)

    /**
     * request that the crednetial engine runs through the
     * steps of making a VC and issuing the complete credential.
     *
     * @param {any} resolvedCredentialIdv the resolved data, without any tokenised/proof of ID requests.
     * @param {any} options the identifier/id or identifer/state of the credential being requested
     */
    fun requestVerifiableCredential(
        resolvedCredentialIdv: ResolvedCredentialIdv,
        options: RequestVerifiableCredentialOptions,
        callback: CredentialWalletCallback<VerifiableCredentialRequest>
    )

    /**
     * request that the credential engine generates and runs through
     * the validation steps provided to complete a credential request.
     *
     * @param resolvedCredentialIdv the resolved data - with tokenised or proof of ids.
     * @param validationSteps the ordered validation steps performed to generate the validation data referenced in resolvedCredentialIdv
     * @param options the identifier/id or identifer/state of the credential being requested
     * @param callback success returns a VerifiableCredentialRequest or error returns CredentialWalletError
     */
    fun requestVerifiableCredentialWithSteps(
        resolvedCredentialIdv: ResolvedCredentialIdv,
        validationSteps: List<ValidationStep>,
        options: RequestVerifiableCredentialOptions,
        callback: CredentialWalletCallback<VerifiableCredentialRequest>
    )

    /**
     * get locally stored verifyiable credential request status.
     *
     * @param verifiableCredentialRequestId credential request ID
     */
    fun getVerifiableCredentialRequestLocal(
        verifiableCredentialRequestId: String,
        callback: CredentialWalletCallback<List<VerifiableCredentialRequest>>
    )

    /**
     * list all of the locally stored credential requests.
     *
     */
    fun listVerifiableCredentialRequestLocal(
        callback: CredentialWalletCallback<List<VerifiableCredentialRequest>>
    )

    /**
     * retrieve verifiably credential request status and credentials for a given verifiableCredentialRequest id.
     *
     * @param credentialRequestId the verifiable credential request id
     * @param callback success returns a VerifiableCredentialRequest or error returns CredentialWalletError
     */
    fun checkVerifiableCredentialRequestStatus(
        credentialRequestId: String,
        callback: CredentialWalletCallback<VerifiableCredentialRequest>
    )

    /**
     * query the wallet for external service configs, ideally
     * this will be loaded into memory at startup.
     *
     * @param configName config to get from the service.
     */
    fun getExternalServiceConfig(
        configName: ExternalServiceConfigs,
        callback: CredentialWalletCallback<String>
    )

    /**
     * take the provided state, query its
     * validation status, and get the data back; if the data
     * cannot be resolved then break child state and create a new one
     * and return a new validation grid.
     *
     * @param {string} credentialIdentifier the credential identifier
     * @param {string} idvId id of the idv associated with the credential
     * @param {string} credentialRequestId the id of the credentialRequest for this credential validation process
     */
    fun getValidationProcessForCredential(
        credentialIdentifier: String,
        idvId: String,
        credentialRequestId: String,
        callback: CredentialWalletCallback<ValidationProcessResponse>
    )

    /**
     * Batch form of executeValidationStep. It takes the same processId and reports the same
     * ValidationProcess type, but it receives the whole list with a single callback instead of one
     * callback per step.
     */
    fun executeValidationInBatch(
        processId: String,
        validationSteps: List<ValidationStep>,
        callback: CredentialWalletCallback<ValidationProcess>
    )

    /**
     * Reports a ValidationProcess. This differs from getValidationProcess and
     * initializeInteractiveValidation, which report a ValidationProcessResponse for the same
     * processId.
     */
    fun executeValidationStep(
        processId: String,
        validationStep: ValidationStep,
        callback: CredentialWalletCallback<ValidationProcess>
    )

    /**
     * request custom data collection before providing the client with
     * the validation grid.
     *
     * @param {string} processId the data collection process id
     */
    fun initializeInteractiveValidation(
        processId: String,
        callback: CredentialWalletCallback<ValidationProcessResponse>
    )

    /**
     * get back the process steps and grid asscoaited with the creentail
     *
     * @param processId establish a logical relation between steps.
     */
    fun getValidationProcess(
        processId: String,
        callback: CredentialWalletCallback<ValidationProcessResponse>
    )
}
