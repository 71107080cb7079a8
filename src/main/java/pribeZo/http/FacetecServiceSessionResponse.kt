package pribeZo.http

/**
 * The different outcomes on completion of the Facetec Service session token request.
 */
sealed class FacetecServiceSessionResponse {
    data class getSessionTokenSucceeded(val sessionToken: String) : FacetecServiceSessionResponse()

    data class error(
        val errorType: FacetecServiceError
    ) : FacetecServiceSessionResponse()
}
