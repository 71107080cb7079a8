/*
 * Pairs each stored value with the credential wallet key string and the storage scope it is kept
 * under.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.StorageScope

enum class StorageKey(
  val cwKey: String,
  val storageScope: StorageScope,
) {
  LAST_VALIDATION_PROCESS_CHECK(
    cwKey = "LAST_VALIDATION_PROCESS_CHECK",
    storageScope = StorageScope.PLATFORM,
  ),
  SELFIE_BITMAP(
    cwKey = "SELFIE_BITMAP",
    storageScope = StorageScope.PLATFORM,
  ),
  SELFIE_MD5(
    cwKey = "SELFIE_MD5",
    storageScope = StorageScope.PLATFORM,
  ),
  /**
   * The SHA-256 keys drop the underscore before 256, so cwKey here and in the document digest
   * entries differs from the enum name.
   */
  SELFIE_SHA_256(
    cwKey = "SELFIE_SHA256",
    storageScope = StorageScope.PLATFORM,
  ),
  /**
   * The stored key is FACE_MAP_UUID rather than the enum name, and this is the only entry scoped
   * to USER instead of PLATFORM.
   */
  IDENTITY_AUTH_ID(
    cwKey = "FACE_MAP_UUID",
    storageScope = StorageScope.USER,
  ),
  DOCUMENT_FRONT_MD5(
    cwKey = "DOCUMENT_FRONT_MD5",
    storageScope = StorageScope.PLATFORM,
  ),
  DOCUMENT_FRONT_SHA_256(
    cwKey = "DOCUMENT_FRONT_SHA256",
    storageScope = StorageScope.PLATFORM,
  ),
  DOCUMENT_BACK_MD5(
    cwKey = "DOCUMENT_BACK_MD5",
    storageScope = StorageScope.PLATFORM,
  ),
  DOCUMENT_BACK_SHA_256(
    cwKey = "DOCUMENT_BACK_SHA256",
    storageScope = StorageScope.PLATFORM,
  ),
  DOCUMENT_MAIN_MD5(
    cwKey = "DOCUMENT_MAIN_MD5",
    storageScope = StorageScope.PLATFORM,
  ),
  DOCUMENT_MAIN_SHA_256(
    cwKey = "DOCUMENT_MAIN_SHA256",
    storageScope = StorageScope.PLATFORM,
  )
}
