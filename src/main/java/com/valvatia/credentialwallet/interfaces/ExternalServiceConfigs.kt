/*
 * Names external service settings. Each str equals the constant's own name, and ALL is listed
 * alongside the individual settings as one more entry.
 */
package com.valvatia.credentialwallet.interfaces

enum class ExternalServiceConfigs (val str: String) {
    CW_BASE_URL("CW_BASE_URL"),
    CW_BACKEND_ID("CW_BACKEND_ID"),
    IDV("IDV"),
    SIP_BASE_URL("SIP_BASE_URL"),
    ZOOM_ENABLED("ZOOM_ENABLED"),
    ZOOM_ENCRYPTION_KEY("ZOOM_ENCRYPTION_KEY"),
    ZOOM_LICENSE("ZOOM_LICENSE"),
    ZOOM_KEY("ZOOM_KEY"),
    ZOOM_BASE_URL("ZOOM_BASE_URL"),
    FACE_AUTH_URL("FACE_AUTH_URL"),
    FACE_AUTH_CONFIG("FACE_AUTH_CONFIG"),
    ALL("ALL"),
}
