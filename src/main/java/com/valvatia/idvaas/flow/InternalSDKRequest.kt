/*
 * Immutable holder of four strings: application identifier, email, mobile id and request type.
 */
package com.valvatia.idvaas.flow

data class InternalSDKRequest(
    val applicationIdentifier: String,
    val email: String,
    val mobileId: String,
    val dsrType: String)
