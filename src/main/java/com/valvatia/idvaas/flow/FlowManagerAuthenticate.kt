/*
 * Exposes the manager's authenticate call as a suspending callable object and returns that call's
 * result.
 */
package com.valvatia.idvaas.flow

internal class FlowManagerAuthenticate(private val manager: FlowManager) {
  suspend operator fun invoke() = manager.authenticate()
}
