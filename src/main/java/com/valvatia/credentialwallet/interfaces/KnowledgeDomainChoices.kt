/*
 * One answer choice, identified by choiceId, with its display text.
 */
package com.valvatia.credentialwallet.interfaces

data class KnowledgeDomainChoices(
    val choiceId: Int,
    val text: String,
) {
    companion object
}
