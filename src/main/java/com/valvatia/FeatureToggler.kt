/*
 * Keeps feature flags for the whole process in one singleton whose fields any caller can read or
 * set. reset restores the starting values, and setFeatures lays a map's values over whatever is
 * current, so call reset first to apply a map from a clean state.
 */
package com.valvatia

object FeatureToggler {
    var forceAuthentication: Boolean = false
    var processingResultEnabled: Boolean = true
    var allowPrefilledEmailEditing: Boolean = false
    var zoomEnabled: Boolean = true
    var allowClosingWhileVerificationPending: Boolean = false
    var enableInitializationTasks: Boolean = false

    /**
     * These values must match the initial values above, so a reset state equals a fresh one.
     */
    fun reset() {
        forceAuthentication = false
        processingResultEnabled = true
        allowPrefilledEmailEditing = false
        zoomEnabled = true
        allowClosingWhileVerificationPending = false
        enableInitializationTasks = false
    }

    /**
     * Applies the known feature keys; missing keys leave the current value unchanged.
     */
    fun setFeatures(features: Map<String, Boolean?>) {
        // A key mapped to null is skipped like a missing one, unknown keys are ignored, and
        // zoomEnabled is never read from the map.
        features["forceAuthentication"]?.let {
            forceAuthentication = it
        }
        features["allowPrefilledEmailEditing"]?.let {
            allowPrefilledEmailEditing = it
        }
        features["processingResultEnabled"]?.let {
            processingResultEnabled = it
        }
        features["allowClosingWhileVerificationPending"]?.let {
            allowClosingWhileVerificationPending = it
        }
        features["enableInitializationTasks"]?.let {
            enableInitializationTasks = it
        }
    }

}
