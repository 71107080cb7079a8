/*
 * Identifier strings for a stored file's key, bucket, MD5, content type, and image reference
 * format.
 */
package com.valvatia.credentialwalletsdk

object LiveIdIdentifiers {
    const val VALUE_KEY = "cvc:Type:s3FileKey"
    const val VALUE_BUCKET = "cvc:Type:s3FileBucket"
    const val VALUE_MD5 = "cvc:Type:MD5"
    const val VALUE_CONTENT_TYPE = "cvc:Type:ContentType"
    const val VALUE_IMAGE_REF_FORMAT = "cvc:ImageRef:format"
}
