/*
 * Reports progress as two integers, loaded and total, with no check on their range or order.
 */
package com.valvatia.credentialwallet.interfaces

data class OnProgressResponse(
        val loaded: Int,
        val total: Int
) {
    companion object
}
