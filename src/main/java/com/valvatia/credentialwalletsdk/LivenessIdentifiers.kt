/*
 * The same four file identifiers as LiveIdIdentifiers, without the image format entry.
 */
package com.valvatia.credentialwalletsdk

object LivenessIdentifiers {

    const val VALUE_KEY = "cvc:Type:s3FileKey"
    const val VALUE_BUCKET = "cvc:Type:s3FileBucket"
    const val VALUE_MD5 = "cvc:Type:MD5"
    const val VALUE_CONTENT_TYPE = "cvc:Type:ContentType"
}
