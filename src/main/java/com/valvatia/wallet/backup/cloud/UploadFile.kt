/*
 * Pairs a local file URI with the name to store it under.
 */
package com.valvatia.wallet.backup.cloud

import java.net.URI

data class UploadFile(val localFile: URI, val uploadFileName: String)
