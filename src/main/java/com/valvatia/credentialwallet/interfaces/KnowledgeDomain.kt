/*
 * Holds one question with its help text and list of choices. The companion is left empty for
 * extensions.
 */
package com.valvatia.credentialwallet.interfaces

data class KnowledgeDomain(
    val questionId: Int,
    val key: Int,
    val type: String,
    val text: String,
    val helpText: String,
    val choices: List<KnowledgeDomainChoices>
) {
    companion object
}
