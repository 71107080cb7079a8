/*
 * Parameter name strings for upload URLs, document sides, selfie, manual review, bucket and key,
 * the dotted secrets.* keys, and the token, id and provider trio.
 */
package com.valvatia.credentialwalletsdk

object ParameterKey {
    const val CLIENT_HINTS = "clientHints"
    const val PRESIGNED_URL = "preSignedUrl"
    const val SIGNED_URL = "signedUrl"
    const val DOCUMENT_FRONT = "frontSignedUrl"
    const val DOCUMENT_BACK = "backSignedUrl"
    const val SELFIE = "selfie"
    const val MANUAL_REVIEW = "manualReview"
    const val BUCKET = "bucket"
    const val KEY = "key"


    const val ONFIDO_KEY = "secrets.apiKey"


    const val ZOOM_KEY = "secrets.key"
    const val ZOOM_ENCRYPTION_KEY = "secrets.encryptionKey"

    const val HEALTH_CONNECT_KEY_TOKEN = "token"
    const val HEALTH_CONNECT_KEY_ID = "id"
    const val HEALTH_CONNECT_KEY_PROVIDER = "provider"
}
