package pribeZo.http

/**
 * The interface to define the completion methods for the Facetec Service requests.
 */
interface FacetecServiceCallback {
    /**
     * What happens on completion of the request to get a face authentication result.
     */
    fun onComplete(facetecServiceResponse: FacetecServiceFaceResponse)
    /**
     * What happens on completion of the request to get a session token from the back end.
     */
    fun onComplete(facetecServiceResponse: FacetecServiceSessionResponse)
}
