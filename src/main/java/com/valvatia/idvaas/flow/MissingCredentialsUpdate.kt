/*
 * Refreshes the flow's pending credentials from a missing-credentials response, as a function
 * usable in a Result chain.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.MissingCredentialsResponse

internal class MissingCredentialsUpdate(
    private val flowControlData: FlowControlData
) : (MissingCredentialsResponse) -> FlowControlData {

    override fun invoke(it: MissingCredentialsResponse): FlowControlData {

        flowControlData.run {
            // Clearing first replaces the list instead of merging, and the same mutated instance
            // is returned.
            credentialsToDo.clear()
            credentialsToDo.addAll(
                it.body.missing
            )
            return@invoke this
        }
    }
}
