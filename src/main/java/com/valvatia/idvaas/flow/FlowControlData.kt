package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.ResolvedCredentialIdv
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.idvaas.flow.confirm.ConfirmDetail

/***
 * Control data for credential flows
 */
data class FlowControlData(


    // Current email address
    var email: String,

    // Current credential matches
    var credentialMatches: CredentialMatches?,

    // Current unresolved scope request
    var unresolvedScopeRequest: UnresolvedScopeRequest?,

    // Processing result enabled
    var processingResultEnabled: Boolean,

    // Confirmed details
    var confirmedDetails: List<ConfirmDetail> = emptyList(),

    // Number of validation attempts
    var validationAttempts: Int = 0,

    // Tracking issuance status
    var noMissingCredentials: Boolean = true,

    // Tracking credentials and credential request IDs
    var credentialsToDo: MutableList<ResolvedCredentialIdv> = ArrayList(),
    var credentialRequestIds: MutableList<String> = ArrayList(),

    // Disable editing of the email field
    var disableEmailEditing: Boolean = false,

    // Session control
    var onSoftCloseIgnite: SoftCloseIgniteCallback? = null,

    // Flows to reprocess
    var flowsToReprocess: MutableList<UserFlowKey> = ArrayList()



)
