package com.valvatia.identity

/**
 * Contains an IdentityError, an identityResult, as well as a list of channels
 *
 * @property httpRequestList is a list of [DsrResponseHttpRequest]
 */
data class IdentityReplyResponse(
    val transactionIdentifier: String?,
    val identityResult: IdentityResult,
    val httpRequestList: List<DsrResponseHttpRequest> = listOf(),
    val error: IdentityError? = null,
    val identityAuthId: String? = null,
    val identityAuthToken: String? = null,
    val constraintsFailedSummary: ConstraintsFailedSummary? = null,
) {
    /**
     * The replacement expression matches the getter, so migrating gives the same list.
     */
    @Deprecated(
        "this data is available inside httpRequestList",
        ReplaceWith("httpRequestList.map { request-> request.bodyStr }"),
    )
    /**
     * Recomputed on every access; it keeps the order of httpRequestList and is empty when that
     * list is empty.
     */
    val channels: List<String>
        get() = httpRequestList.map { it.bodyStr }
}
