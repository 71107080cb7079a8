/*
 * Groups the bucket, key, access, content-type and encryption strings for an upload.
 */
package com.valvatia.credentialwallet.interfaces

data class LegacyUploadDetails(
    val Bucket: String,
    val Key: String,
    val ACL: String,
    val ContentType: String,
    val ServerSideEncryption: String,
) {
    companion object {
    }
}
