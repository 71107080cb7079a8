/*
 * Builds the fixed wallet data from three private helpers. uca fills defaults for one UCA, process
 * wraps UCAs into a ValidationProcess, and matches assembles CredentialMatches from up to three
 * lists. Shared UCA values such as ucaDocument and ucaLiveness are reused across several
 * processes, and variants are made with copy, so the shared values keep their original status.
 * reply builds the two HTTP requests a DSR response sends, differing only in the event type.
 */
package com.valvatia.credentialwalletsdk.demo

import com.valvatia.credentialwallet.interfaces.App
import com.valvatia.credentialwallet.interfaces.Channels
import com.valvatia.credentialwallet.interfaces.ConstraintObj
import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.CredentialRequest
import com.valvatia.credentialwallet.interfaces.CredentialWalletInfo
import com.valvatia.credentialwallet.interfaces.DsrResponseHttpRequest
import com.valvatia.credentialwallet.interfaces.DsrResponseStrategies
import com.valvatia.credentialwallet.interfaces.MatchingObj
import com.valvatia.credentialwallet.interfaces.Payload
import com.valvatia.credentialwallet.interfaces.PendingMatchingObj
import com.valvatia.credentialwallet.interfaces.RequesterInfo
import com.valvatia.credentialwallet.interfaces.ResolvedCredentialIdvInfo
import com.valvatia.credentialwallet.interfaces.ResolvedCredentialIdvService
import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwallet.interfaces.UserIdentity
import com.valvatia.credentialwallet.interfaces.ValidateDsrResponse
import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.credentialwallet.interfaces.ValidationProcessState
import com.valvatia.credentialwallet.interfaces.ValidationProcessStatus
import com.valvatia.credentialwallet.interfaces.ValidationProcessUca
import com.valvatia.credentialwallet.interfaces.ValidationProcessUcaParameters
import com.valvatia.credentialwallet.interfaces.ValidationProcessUcaProperty
import com.valvatia.credentialwallet.interfaces.ValidationProcessUcaPropertyMeta
import com.valvatia.credentialwallet.interfaces.ValidationProcessUcaValue
import com.valvatia.credentialwallet.interfaces.VerifiableCredential
import com.valvatia.credentialwallet.interfaces.VerifiableCredentialRequest
import com.valvatia.credentialwalletsdk.CredentialType
import com.valvatia.credentialwalletsdk.UCAName

/**
 * Canned wallet data for [DemoCredentialWalletSyncImplementation]. Every process starts with its
 * UCAs awaiting input, so the demo's step rules can move them on.
 */
object DemoResponses {

    /**
     * By default a UCA has one property named after itself, an empty parameter list, no value,
     * step "1", three retries and no errors. For example, uca(UCAName.PhoneNumber) yields a single
     * property named UCAName.PhoneNumber.value, awaiting user input.
     */
    private fun uca(
        name: UCAName,
        status: UCAStatus = UCAStatus.AWAITING_USER_INPUT,
        properties: List<String> = listOf(name.value),
        parameters: List<ValidationProcessUcaParameters>? = listOf(),
        value: List<ValidationProcessUcaValue>? = null
    ) = ValidationProcessUca(
        name = name.value,
        status = status,
        ucaStep = "1",
        retriesRemaining = 3,
        properties = properties.map { ValidationProcessUcaProperty(it, ValidationProcessUcaPropertyMeta(true, it, "String")) },
        parameters = parameters,
        value = value,
        errors = null
    )

    /**
     * Every process gets the same id "demoProcessId", step "1" and the Document credential
     * identifier, so processes differ only in status and UCAs.
     */
    private fun process(status: ValidationProcessStatus, ucas: List<ValidationProcessUca>) = ValidationProcess(
        id = "demoProcessId",
        processUrl = "demoProcessUrl",
        state = ValidationProcessState(status, "1", CredentialType.Document.value, ucas)
    )

    /**
     * This must stay above the ucaConfirm values, because object properties initialise top to
     * bottom. If it were declared later, it would still be null when they read it.
     */
    private val prefill = ValidationProcessUcaParameters("clientHints", "prefill")

    /**
     * The document UCA carries front and back signed URLs as parameters, and keeps the default
     * single property and awaiting status.
     */
    private val ucaDocument = uca(
        UCAName.Document,
        parameters = listOf(
            ValidationProcessUcaParameters("frontSignedUrl", "demoFrontSignedUrl"),
            ValidationProcessUcaParameters("backSignedUrl", "demoBackSignedUrl")
        )
    )

    private val ucaLiveness = uca(UCAName.Liveness, parameters = listOf(ValidationProcessUcaParameters("signedUrl", "demoSelfieSignedUrl")))

    /**
     * Both verification UCAs start awaiting a dependency, while the phone and email UCAs before
     * them await input.
     */
    private val contactUcas = listOf(
        uca(UCAName.PhoneNumber),
        uca(UCAName.PhoneVerification, UCAStatus.AWAITING_DEPENDENCY),
        uca(UCAName.ContactEmail),
        uca(UCAName.EmailVerification, UCAStatus.AWAITING_DEPENDENCY)
    )

    /**
     * This and the following confirm UCAs carry the prefill hint together with ready values. The
     * name is split into given and family names, Jane and Doe.
     */
    val ucaConfirmName = uca(
        UCAName.DocumentLegalName,
        parameters = listOf(prefill),
        value = listOf(ValidationProcessUcaValue("cvc:Name:givenNames", "Jane"), ValidationProcessUcaValue("cvc:Name:familyNames", "Doe"))
    )

    val ucaConfirmDocumentType = uca(
        UCAName.DocumentType,
        parameters = listOf(prefill),
        value = listOf(ValidationProcessUcaValue(UCAName.DocumentType.value, "passport"))
    )

    /**
     * The date of birth is held as three separate values, year 1990, month 1 and day 1.
     */
    val ucaConfirmDob = uca(
        UCAName.DocumentDateOfBirth,
        parameters = listOf(prefill),
        value = listOf(
            ValidationProcessUcaValue("cvc:Type:year", "1990"),
            ValidationProcessUcaValue("cvc:Type:month", "1"),
            ValidationProcessUcaValue("cvc:Type:day", "1")
        )
    )

    val ucaConfirmDocumentIssueCountry = uca(
        UCAName.DocumentIssueCountry,
        parameters = listOf(prefill),
        value = listOf(ValidationProcessUcaValue(UCAName.DocumentIssueCountry.value, "USA"))
    )

    /**
     * Two UCAs in progress: document, then liveness.
     */
    val documentValidationProcess = process(ValidationProcessStatus.IN_PROGRESS, listOf(ucaDocument, ucaLiveness))

    /**
     * Six UCAs: the four contact ones, then social security number and address.
     */
    val nonDocumentValidationProcess = process(
        ValidationProcessStatus.IN_PROGRESS,
        contactUcas + uca(UCAName.SocialSecurityNumber) + uca(UCAName.Address)
    )

    /**
     * Seven UCAs: four contact ones, social security number, document and liveness.
     */
    val everythingValidationProcess = process(
        ValidationProcessStatus.IN_PROGRESS,
        contactUcas + uca(UCAName.SocialSecurityNumber) + ucaDocument + ucaLiveness
    )

    /**
     * The process is FAILED with the document UCA copied to INVALID. ucaDocument itself stays
     * awaiting input, because copy makes a new instance.
     */
    val fatalFailure = process(ValidationProcessStatus.FAILED, listOf(ucaDocument.copy(status = UCAStatus.INVALID), ucaLiveness))

    /**
     * The process is COMPLETE, with both document and liveness copied to ACCEPTED.
     */
    val resumeDocumentValidationProcessReviewComplete = process(
        ValidationProcessStatus.COMPLETE,
        listOf(ucaDocument, ucaLiveness).map { it.copy(status = UCAStatus.ACCEPTED) }
    )

    /**
     * The document UCA is VALIDATING, and copy replaces its whole parameter list, so the signed
     * URLs are gone and only manualReview true remains. Liveness is ACCEPTED and the process stays
     * IN_PROGRESS.
     */
    val resumeDocumentValidationProcessStillReviewing = process(
        ValidationProcessStatus.IN_PROGRESS,
        listOf(
            ucaDocument.copy(status = UCAStatus.VALIDATING, parameters = listOf(ValidationProcessUcaParameters("manualReview", "true"))),
            ucaLiveness.copy(status = UCAStatus.ACCEPTED)
        )
    )

    val credentialWalletInfo = CredentialWalletInfo(isInitialized = true, clientVersion = "demo", sdkVersion = "demo")

    /**
     * payloadURL is set to a non-null value here, which reply relies on when it reads it with !!.
     */
    val demoChannels = Channels(eventsURL = "https://demo.invalid/events/demoSipUuid", payloadURL = "https://demo.invalid/payload")

    val demoRequesterInfo = RequesterInfo(
        requesterId = "demoRequesterId",
        app = App("demoAppId", "Demo App", "", "Demo requester", "#000000", "#ffffff")
    )

    fun getMnemonic() = listOf("demo", "backup", "key", "words")

    /**
     * backupKey reuses getMnemonic, so the identity's backup key always equals the four mnemonic
     * words.
     */
    fun getUserIdentity() = UserIdentity(userId = "demoUserId", backupKey = getMnemonic())

    fun getValidateDsrResponse() = ValidateDsrResponse(status = "valid")

    fun getUnresolvedScopeRequest() = UnresolvedScopeRequest(
        signature = "demoSignature",
        payload = Payload("demoScopeRequestId", false, demoRequesterInfo, demoChannels),
        jsonStr = null
    )

    fun getSuccessResolvedCredentialIdvInfo() = ResolvedCredentialIdvInfo(
        id = "demoIdv",
        service = listOf(ResolvedCredentialIdvService("demoService", "idv", "https://demo.invalid/idv"))
    )

    /**
     * The three lists not taken as arguments are always empty. The boolean is true exactly when
     * missing is non-empty. For example, getSuccessCredentialMatches has one missing constraint,
     * so it is true, while the pending-only and full-only matches give false.
     */
    private fun matches(
        full: List<MatchingObj> = listOf(),
        missing: List<ConstraintObj> = listOf(),
        pending: List<PendingMatchingObj> = listOf()
    ) = CredentialMatches(full, listOf(), listOf(), missing, pending, listOf(), missing.isNotEmpty(), "", null, null)

    /**
     * The Document credential is missing, with nothing matched or pending.
     */
    fun getSuccessCredentialMatches() = matches(missing = listOf(ConstraintObj(CredentialType.Document.value)))

    /**
     * A full match embeds a fresh getVerifiableCredential() result for the Document identifier.
     */
    fun getNoMissingCredentialMatches() = matches(
        full = listOf(MatchingObj(CredentialType.Document.value, getVerifiableCredential(), null))
    )

    /**
     * The pending request id "credentialRequestId" and idv "demoIdv" are the same ids that
     * getVerifiableCredentialRequest and getSuccessResolvedCredentialIdvInfo use, so the canned
     * objects refer to one another.
     */
    fun getPendingCredentialMatches() = matches(
        pending = listOf(
            PendingMatchingObj(
                CredentialType.Document.value,
                "demoIdv",
                CredentialRequest(CredentialType.Document.value, "credentialRequestId")
            )
        )
    )

    /**
     * processId equals the id that process gives every demo process, and status is "issued".
     */
    fun getVerifiableCredentialRequest() = VerifiableCredentialRequest(
        id = "credentialRequestId",
        type = "demo",
        credentialItem = CredentialType.Document.value,
        idv = "demoIdv",
        status = "issued",
        statusCheckUrl = null,
        processId = "demoProcessId"
    )

    fun getVerifiableCredential() = VerifiableCredential(
        expiry = null,
        id = "demoCredentialId",
        identifier = CredentialType.Document.value,
        issued = "2020-01-01T00:00:00Z",
        issuer = "demoIdv",
        type = listOf("Credential", CredentialType.Document.value),
        version = "1",
        jsonStr = "{}"
    )

    /**
     * Two POST requests with empty headers. "event" goes to eventsURL with a body shaped like
     * Event, eventType and payload, and "payload" goes to payloadURL with one issued request
     * status. eventType is inserted into the JSON text as is, so it must contain no quote or
     * backslash.
     */
    private fun reply(eventType: String) = DsrResponseStrategies(
        listOf(
            DsrResponseHttpRequest(
                "event", demoChannels.eventsURL, "POST", hashMapOf(),
                "{\"eventType\":\"$eventType\",\"payload\":{\"requestStatus\":[],\"verifiableData\":[]}}"
            ),
            DsrResponseHttpRequest(
                "payload", demoChannels.payloadURL!!, "POST", hashMapOf(),
                "{\"requestStatus\":[{\"status\":\"issued\"}],\"verifiableData\":[]}"
            )
        )
    )

    /**
     * The reply with the event type "COMPLETED".
     */
    fun getCredentialWalletSDKReply() = reply("COMPLETED")

    /**
     * The same two requests, but with the event type "VERIFYING".
     */
    fun getManualCredentialWalletSDKReply() = reply("VERIFYING")
}
