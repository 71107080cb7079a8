/*
 * Forwards the event type, resolve summary, credential matches and optional identity-auth response
 * unchanged to the manager's buildDsrResponseAndParseClaimData, exposed as a suspending callable.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse

internal class FlowManagerBuildDsrResponseAndParseClaimData(private val manager: FlowManager) {
  /**
   * A null identityAuthResponse is passed through as is, and the manager's result is returned
   * without change.
   */
  suspend operator fun invoke(
    eventType: DsrResponseEventType,
    resolveSummary: ResolveSummary,
    credentialMatches: CredentialMatches,
    identityAuthResponse: IdentityAuthResponse?
  ) = manager.buildDsrResponseAndParseClaimData(eventType, resolveSummary, credentialMatches, identityAuthResponse)
}
