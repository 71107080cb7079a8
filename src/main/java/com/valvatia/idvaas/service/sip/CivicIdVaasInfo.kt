/*
 * Client info with a type and a version, where type defaults to android.
 */
package com.valvatia.idvaas.service.sip

data class CivicIdVaasInfo(
    val type: String = "android",
    val version: String
)
