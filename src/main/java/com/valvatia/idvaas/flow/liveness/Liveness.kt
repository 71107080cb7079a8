/*
 * Carries one liveness check's outcome with its image, md5 value, face map and session id.
 */
package com.valvatia.idvaas.flow.liveness

data class Liveness(
    val isAlive: Boolean,
    val userImage: String,
    val md5: String,
    val faceMap: String,
    val sessionId: String
)
