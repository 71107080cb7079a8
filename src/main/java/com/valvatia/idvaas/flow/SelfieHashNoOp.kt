/*
 * Discards the stored hash, so only whether the lookup succeeded matters.
 */
package com.valvatia.idvaas.flow

object SelfieHashNoOp : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
