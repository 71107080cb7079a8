/*
 * Captures an optional IdentityAuthResponse so that a DsrResponseStrategies value can later be
 * mapped to its parsed claim data.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.DsrResponseStrategies
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class FlowManagerBuildDsrResponseAndParseClaimDataParse(private val identityAuthResponse: IdentityAuthResponse?) :
  (DsrResponseStrategies) -> Result<ParsedClaimData, InternalSDKError> {
  /**
   * The strategy does the parsing, and its result, Success or Fail, is returned untouched. A null
   * identityAuthResponse reaches it unchanged.
   */
  override operator fun invoke(it: DsrResponseStrategies): Result<ParsedClaimData, InternalSDKError> {
    return it.parseClaimData(identityAuthResponse)
  }
}
