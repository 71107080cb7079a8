/*
 * Identity mapper that returns its string unchanged for a Result success.
 */
package com.valvatia.idvaas.flow

internal object SelfieIdentity : (String) -> String {

    override fun invoke(it: String): String {
        return it
    }
}
