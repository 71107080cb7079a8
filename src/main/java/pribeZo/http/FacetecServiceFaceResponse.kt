package pribeZo.http

/**
 * The different outcomes on completion of the Facetec Service face network request.
 */
sealed class FacetecServiceFaceResponse {
    data class stillUploading(val message: String) : FacetecServiceFaceResponse()

    /**
     * identityAuthToken may be null, while scanResultsBlob is always present.
     */
    data class faceCheckSucceeded(
        val identityAuthToken: String?,
        val scanResultsBlob: String
    ) : FacetecServiceFaceResponse()

    data class error(
        val errorType: FacetecServiceError
    ) : FacetecServiceFaceResponse()
}
