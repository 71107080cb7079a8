/*
 * Writes a hash string into a shared reference so another step can read it.
 */
package com.valvatia.idvaas.flow

import kotlin.jvm.internal.Ref

 internal class BackHashSetter(private val backHash: Ref.ObjectRef<String>) : (String) -> Unit {
    override fun invoke(hash: String) {
        backHash.element = hash
    }
}
