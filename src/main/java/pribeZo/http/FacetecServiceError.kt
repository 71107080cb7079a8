/*
 * Lists the kinds of failure that a face or session request can report, each one a singleton
 * object.
 */
package pribeZo.http

sealed class FacetecServiceError {
    object networkError : FacetecServiceError()
    object failedToDeserialiseResponse : FacetecServiceError()
    object failedToCreateRequest : FacetecServiceError()
    object failedFaceCheck : FacetecServiceError()
    object failedToFetchSessionToken : FacetecServiceError()
}
