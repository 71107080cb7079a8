/*
 * Builds the body of a scope request from an app ID and a scope request type name. The type picks
 * fixed credential items, each pairing a credential name with one shared issuer condition.
 * Evidence channels for document front, back and selfie are attached only when the type name
 * mentions evidence.
 */
package com.valvatia.idvaas.service.sip

class SipCredentials {

    companion object {
        private const val phoneNumberCredentialName = "credential-cvc:PhoneNumber-v1"
        private const val emailCredentialName = "credential-cvc:Email-v1"
        private const val documentCredentialName = "credential-cvc:IdDocument-v1"

        /**
         * This one issuer instance is shared by the constraints of every credential item.
         */
        private val issuer = Issuer(
            `is` = Condition("did:ethr:0x1a88a35421a4a0d3e13fe4e8ebcf18e9a249dc5a")
        )

        private fun getPhoneNumberCredential(): CredentialItem = CredentialItem(
            constraints = Constraints(Meta(phoneNumberCredentialName, issuer)),
            credential = phoneNumberCredentialName,
            identifier = phoneNumberCredentialName
        )

        private fun getEmailCredential(): CredentialItem = CredentialItem(
            constraints = Constraints(Meta(emailCredentialName, issuer)),
            credential = emailCredentialName,
            identifier = emailCredentialName
        )

        private fun getDocumentCredential(): CredentialItem = CredentialItem(
            constraints = Constraints(Meta(documentCredentialName, issuer)),
            credential = documentCredentialName,
            identifier = documentCredentialName
        )
        private fun getDocumentCredentialWithEvidence(): CredentialItem = CredentialItem(
            constraints = Constraints(Meta(documentCredentialName, issuer)),
            credential = documentCredentialName,
            identifier = documentCredentialName
        )

        /**
         * Evidence targets are built once and reused by each request that asks for evidence; each
         * accepts JSON and uses PUT.
         */
        private val idFrontEvidence = Evidence(
            accepts = "application/json",
            method = "put",
            url = "https://localhost/idDocumentFront"
        )

        private val idBackEvidence = Evidence(
            accepts = "application/json",
            method = "put",
            url = "https://localhost/idDocumentBack"
        )

        private val selfieEvidence = Evidence(
            accepts = "application/json",
            method = "put",
            url = "https://localhost/selfie"
        )

        fun getSipDsrRequest(appID: String, dsrType: String): FetchDsrRequest {
            val app = App(appID)
            val channels: Channels?

            val credentialItems = mutableListOf<CredentialItem>()
            // valueOf expects the enum name, such as PHONE_AND_DOCUMENT, not the display value; an
            // unknown name or a display string like Document with evidence throws
            // IllegalArgumentException.
            when (ScopeRequestType.valueOf(dsrType)) {
                ScopeRequestType.DOCUMENT -> credentialItems.add(getDocumentCredential())
                ScopeRequestType.DOCUMENT_WITH_EVIDENCE -> credentialItems.add(
                    getDocumentCredentialWithEvidence()
                )
                // Phone is added before document, so the list order is phone then document.
                ScopeRequestType.PHONE_AND_DOCUMENT -> {
                    credentialItems.add(getPhoneNumberCredential())
                    credentialItems.add(getDocumentCredential())
                }
                ScopeRequestType.PHONE -> credentialItems.add(getPhoneNumberCredential())
            }

            // The check ignores case, so DOCUMENT_WITH_EVIDENCE matches and gets channels, while
            // DOCUMENT, PHONE and PHONE_AND_DOCUMENT get null.
            if (dsrType.contains("evidence", true)) {
                channels =
                    Channels(Evidences(idBackEvidence, idFrontEvidence, selfieEvidence))
            } else {
                channels = null
            }

            return FetchDsrRequest(
                app = app,
                components = Components(Identity(Request(Payload(credentialItems, channels))))
            )
        }
    }
}
