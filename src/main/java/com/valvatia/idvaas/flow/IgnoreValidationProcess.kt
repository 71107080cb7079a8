/*
 * Callback that discards a validation process, so a successful result collapses to Unit.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess

internal object IgnoreValidationProcess : (ValidationProcess) -> Unit {
    override fun invoke(it: ValidationProcess) {
        // doing nothing
    }
}
