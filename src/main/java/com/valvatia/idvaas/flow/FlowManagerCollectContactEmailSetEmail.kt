/*
 * Writes the email from the email flow into the captured FlowControlData, mutating it in place,
 * and returns that same instance.
 */
package com.valvatia.idvaas.flow

internal class FlowManagerCollectContactEmailSetEmail(private val flowControlData: FlowControlData) :
  (String) -> FlowControlData {
  override operator fun invoke(email: String): FlowControlData {
    flowControlData.email = email
    return flowControlData
  }
}
