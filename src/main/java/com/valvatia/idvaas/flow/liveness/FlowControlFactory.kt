package com.valvatia.idvaas.flow.liveness

import com.valvatia.FeatureToggler

fun flowControlDataFor(
    emailAddress: String,
    summary: ResolveSummary,
    softCloseIgniteCallback: SoftCloseIgniteCallback,
): FlowControlData {
    // The feature toggles are read once here, so later toggle changes do not reach this data.
    return FlowControlData(
        emailAddressInSDK = emailAddress,
        credentialMatches = summary.credentialMatches,
        unresolvedScopeRequest = summary.unresolvedScopeRequest,
        isProcessingResultScreenEnabled = FeatureToggler.processingResultEnabled,
        isEmailEditingEnabled = !FeatureToggler.allowPrefilledEmailEditing &&
            emailAddress.isNotBlank(),
        softCloseIgniteCallback = softCloseIgniteCallback,
    )
}
