/*
 * Ignores the identity auth response it receives and returns the value captured at construction.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse

internal class IdentityAuthResponseMapper(private val anything: Any?): (IdentityAuthResponse) -> Any? {
    override fun invoke(it: IdentityAuthResponse): Any? {
        return anything
    }
}
