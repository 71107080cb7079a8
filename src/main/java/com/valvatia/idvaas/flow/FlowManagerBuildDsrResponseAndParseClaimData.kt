package com.valvatia.idvaas.flow

/**
 * Callable wrapper forwarding to manager.buildDsrResponseAndParseClaimData and returning its
 * result.
 */
internal class FlowManagerBuildDsrResponseAndParseClaimData(private val manager: FlowManager) {
  suspend operator fun invoke() = manager.buildDsrResponseAndParseClaimData()
}
