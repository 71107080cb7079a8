/*
 * Runs authentication as a suspend block on a CoroutineScope and stores its result in the
 * manager's shared enrollmentOrAuthenticationResult field.
 */
package com.valvatia.idvaas.flow

import kotlinx.coroutines.CoroutineScope

internal class FlowManagerAuthenticateIfRequired(private val manager: FlowManager) : suspend CoroutineScope.() -> Unit {
  override suspend operator fun invoke(p1: CoroutineScope) {
    manager.enrollmentOrAuthenticationResult = manager.authenticate()
  }
}
