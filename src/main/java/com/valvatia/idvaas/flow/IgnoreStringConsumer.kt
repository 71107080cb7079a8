/*
 * String callback that discards its argument where no handling is needed.
 */
package com.valvatia.idvaas.flow

internal object IgnoreStringConsumer : (String) -> Unit {
    override fun invoke(it: String) {
        // doing nothing
    }
}
