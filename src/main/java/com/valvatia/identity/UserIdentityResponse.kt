/*
 * User identity outcome with an optional user id, mnemonic word list and error; only
 * userIdentityResult is required.
 */
package com.valvatia.identity

data class UserIdentityResponse(
        val userIdentityResult: UserIdentityResult,
        val userId: String? = null,
        val mnemonic: List<String>? = null,
        val error: IdentityError? = null
    )
