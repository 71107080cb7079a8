/*
 * Builds the flow control data for a liveness flow from an email, a resolve summary and a
 * soft-close callback, reading two feature toggles each time it is called.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.FeatureToggler
import com.valvatia.idvaas.flow.FlowControlData
import com.valvatia.idvaas.flow.ResolveSummary
import com.valvatia.idvaas.flow.SoftCloseIgniteCallback

fun flowControlDataFor(
    emailAddress: String,
    summary: ResolveSummary,
    softCloseIgniteCallback: SoftCloseIgniteCallback,
): FlowControlData {
    return FlowControlData(
        email = emailAddress,
        credentialMatches = summary.credentialMatches,
        unresolvedScopeRequest = summary.unresolvedScopeRequest,
        processingResultEnabled = FeatureToggler.processingResultEnabled,
        disableEmailEditing = !FeatureToggler.allowPrefilledEmailEditing &&
            emailAddress.isNotBlank(),
        onSoftCloseIgnite = softCloseIgniteCallback,
    )
}
