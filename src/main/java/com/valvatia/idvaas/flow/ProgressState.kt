/*
 * Gone, Spinning and SuccessTickOnly share an empty value, and both liveness states share
 * Verifying, so a value does not identify its state.
 */
package com.valvatia.idvaas.flow

enum class ProgressState(val value: String) {
    Gone(""),
    Loading("Loading"),
    LoadingLogo("LoadingLogo"),
    Spinning(""),
    Validating("Validating"),
    VerifyingLiveness("Verifying"),
    VerifyingLivenessNotCloseable("Verifying"),
    Confirming("Confirming"),
    Success("Success"),
    FinalizingUpload("FinalizingUpload"),
    SuccessTickOnly(""),
}
