/*
 * Lists the two face capture modes: enrollment and authentication.
 */
package com.valvatia.idvaas.flow

enum class FaceCaptureMode {
    ENROLLMENT,
    AUTHENTICATION;
}
