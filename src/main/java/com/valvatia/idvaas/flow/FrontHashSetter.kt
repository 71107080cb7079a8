/*
 * Writes the received hash into the shared front-hash reference, replacing any earlier value.
 */
package com.valvatia.idvaas.flow

import kotlin.jvm.internal.Ref

 internal class FrontHashSetter(private val frontHash: Ref.ObjectRef<String>) : (String) -> Unit {
    override fun invoke(hash: String) {
        frontHash.element = hash
    }
}
