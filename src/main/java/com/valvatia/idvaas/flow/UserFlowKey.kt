/*
 * Enumerates the keys that identify steps of a user flow; entries carry no data.
 */
package com.valvatia.idvaas.flow

enum class UserFlowKey {
  Intro,
  Email,
  ContactEmail,
  EmailVerification,
  PhoneNumber,
  PhoneVerification,
  Document,
  Liveness,
  Confirm,
  Ssn,
  Address,
  HealthConnect,
  LiveId,
  IdentityAuthId,
  SelfieImage,
  DocumentImages,
  ApplicationIdentifier
}
